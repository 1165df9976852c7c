/*
 * Serializable pair of a name and a RecordItem, with accessors generated by lombok.
 */
package app.spider;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * 记录网关打开或查到的记录
 */
@Getter
@Setter
public class RecordHandle implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private RecordItem item;
}
