/*
 * Setter-only request body for the job list; GetJobsAsyncTask serializes it with Gson, so each
 * private field name becomes a JSON key and renaming one changes what the server receives.
 */
package com.elnetro.peng.data.hunt;

/**
 * 获取职位列表.
 */
public class GetJobsRecord {

	private String imei;
	private String device;
	private String os;
	private String version;
	private String uuid;
	private String token;

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
