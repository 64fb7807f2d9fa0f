package com.milenex.app.updater.json.model;

/**
 * What the update check posts: this app's code and version, the country of its locale and the OS.
 */
public class JSONRequest {
	private String appCode;
	private String appVersion;
	private String locale;
	private String os;

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}
}
