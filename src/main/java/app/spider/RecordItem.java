/*
 * Serializable key, value and integer version, with getters and setters generated by lombok.
 */
package app.spider;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * 记录网关中的一条记录
 */
@Getter
@Setter
public class RecordItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String key;
	private String value;
	private int version;
}
