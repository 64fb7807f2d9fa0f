/*
 * Builds a version-check request from Config values, sends it through GetServerResponse to the
 * update-check URL, and returns the reply only when it is a JSONResponse. One shared instance is
 * created eagerly and reached through getInstance.
 */
package com.milenex.app.updater.json.manager;

import com.milenex.app.updater.constant.Config;
import com.milenex.app.updater.http.GetServerResponse;
import com.milenex.app.updater.json.model.JSONRequest;
import com.milenex.app.updater.json.model.JSONResponse;

public class JSONRequestManager {

	// Singleton class reference
	private static final JSONRequestManager instance = new JSONRequestManager();

	private JSONRequestManager() {
	}

	public static JSONRequestManager getInstance() {
		return instance;
	}

	public JSONResponse checkVersionUpdate() {
		JSONRequest request = new JSONRequest();
		request.setAppCode(Config.APPCODE);
		request.setAppVersion(Config.APP_VERSION);
		request.setLocale(Config.locale.getCountry());
		request.setOs("Android");
		Object object = GetServerResponse.getInstance().getResponsePayloadObject(request, Config.URL_CHECK_UPDATE);

		// Null or any other payload type gives null, which AppUpdaterTask treats as no update.
		if (object != null && object instanceof JSONResponse) {
			return (JSONResponse) object;
		}
		return null;
	}

}
