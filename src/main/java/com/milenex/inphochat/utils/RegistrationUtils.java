/*
 * Sends the device token and the app and OS versions to the server on a background thread, and on
 * success saves the values it sent into PreferenceManager. The two short overloads filter their
 * input and pass it to the three-argument method. That method builds one GlobalObjectParser
 * payload, posts it through GetServerResponse, and reads the reply with ServerResponseHandler.
 * Nothing is returned, so the outcome shows only in the log and in the saved preferences.
 */
package com.milenex.inphochat.utils;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.client.channel.jsonobject.GlobalObjectParser;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.model.ServerResponse;

import java.text.MessageFormat;

public class RegistrationUtils {
  private static final Logger logger = LoggerFactory.getLogger(RegistrationUtils.class);

  /**
   * Runs only when at least one version is non-null. The token slot is sent as null, so the stored
   * token is left alone.
   */
  public static void updateDeviceInfo(String appVersion, String osVersion){
    if (appVersion != null || osVersion != null) {
      RegistrationUtils.updateDeviceInfo(null, appVersion, osVersion);
    }
  }

  /**
   * Skips null or empty tokens, so "" does nothing. Both versions are sent as null and are
   * therefore not overwritten in preferences.
   */
  public static void updateDeviceToken(String signUpToken){
    if (signUpToken != null && signUpToken.length() > 0) {
      RegistrationUtils.updateDeviceInfo(signUpToken, null, null);
    }
  }

  public static void updateDeviceInfo(final String signUpToken, final String appVersion, final String osVersion){
    // Each call starts its own thread, so the caller returns before the request finishes and
    // concurrent calls are not ordered against each other.
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          logger.debug("Update SignUp Token");
          GetServerResponse serverConnection = GetServerResponse.getInstance();

          GlobalObjectParser requestPayload = new GlobalObjectParser();
          requestPayload.setDeviceToken(signUpToken);
          requestPayload.setAppVersion(appVersion);
          requestPayload.setOsVersion(osVersion);

          // The endpoint is Config.ACTION_URL followed by the update_device_token string resource.
          // A reply of another type fails the cast and lands in the catch below.
          GlobalObjectParser serverResponseMapper = (GlobalObjectParser)serverConnection.getResponsePayloadObject(
                  requestPayload,
                  MessageFormat.format("{0}{1}", Config.ACTION_URL, ContextUtils.getString(R.string.update_device_token)));

          ServerResponse serverResponse = ServerResponseHandler.getInstance().processServerResponse(serverResponseMapper);
          if (serverResponse != null) {
            if (serverResponse.isError()) {
              logger.error("Error updating sign up token " + signUpToken + "with message " + serverResponse.getErrorMessage());
            } else {
              logger.debug("Finish Updating SignUpToken " + signUpToken);
              // Only the fields that were sent are saved, so a versions-only update keeps the
              // previously stored token.
              if (signUpToken != null)
                PreferenceManager.getInstance().setGcmRegId(signUpToken);
              if (appVersion != null) {
                PreferenceManager.getInstance().setAppVersionNumber(appVersion);
              }
              if (osVersion != null) {
                PreferenceManager.getInstance().setOsVersion(osVersion);
              }
            }
          }
        } catch (Exception e) {
          // Any failure, including network or cast errors, ends here and is only logged.
          logger.error("Exception ", e);
        }
      }
    }).start();
  }
}
