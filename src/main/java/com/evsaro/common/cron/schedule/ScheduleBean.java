/*
 * Mutable scheduled-job record with Lombok-generated accessors. Parameters start as an empty map,
 * so addParameter works without setup.
 */
package com.evsaro.common.cron.schedule;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * 一个定时任务
 */
@Getter
@Setter
public class ScheduleBean {
	private Long id;
	private String scheduleTime;
	private String taskName;
	private String status;
	private Date lastTime;
	private Integer runMode;
	private String desc;
	private Long siteId;
	private String type;
	private Map<String, Object> parameters = new HashMap<String, Object>();

	/**
	 * An existing entry under the same name is overwritten.
	 */
	public void addParameter(String name, Object value) {
		parameters.put(name, value);
	}
}
