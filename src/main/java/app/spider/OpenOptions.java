/*
 * Serializable options holder with one name field and Lombok-generated accessors.
 */
package app.spider;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * 打开记录的选项
 */
@Getter
@Setter
public class OpenOptions implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
}
