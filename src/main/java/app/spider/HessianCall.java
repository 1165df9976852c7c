/*
 * Wraps a service object in a HessianSkeleton for the given interface. Each call decodes one
 * request from the input stream, runs it on the object and writes the reply.
 */
package app.spider;

import java.io.InputStream;
import java.io.OutputStream;

import com.caucho.hessian.io.HessianFactory;
import com.caucho.hessian.server.HessianSkeleton;

/**
 * 在服务对象上执行一次 Hessian 调用
 */
public class HessianCall {
	private HessianSkeleton skeleton;

	public HessianCall(Object apiObject, Class<?> apiClass) {
		this.skeleton = new HessianSkeleton(apiObject, apiClass);
	}

	public void call(InputStream in, OutputStream out, HessianFactory factory) throws Exception {
		skeleton.invoke(in, out, factory.getSerializerFactory());
	}
}
