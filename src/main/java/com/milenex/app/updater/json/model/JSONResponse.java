/*
 * Plain bean that a JSON mapper fills through its setters from the update server's reply. A field
 * the reply leaves out keeps its default: 0 for statusCode and null for the others. So a reply
 * without a status reads as 0, not as the offer code.
 */
package com.milenex.app.updater.json.model;

/**
 * The server's answer to the update check: status 10 offers appVersion at appUrl, with a title and
 * body to show.
 */
public class JSONResponse {
	private int statusCode;
	private StatusMessage statusMessage;
	private String appVersion;
	private String appUrl;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public StatusMessage getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(StatusMessage statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	/**
	 * Static, so the mapper can create it without an enclosing JSONResponse instance.
	 */
	public static class StatusMessage {
		private String title;
		private String body;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getBody() {
			return body;
		}

		public void setBody(String body) {
			this.body = body;
		}
	}
}
