/*
 * Turns an HTTP-level response into the app's error or success result, choosing a user-facing
 * title, message and error type. Both methods decide in the same order. A null response means no
 * reply, and NetworkManager splits it into no-connection or service-unavailable. A status code
 * other than "0" is an error whose type is looked up by name, and "0" is success.
 * processBaseServerResponse writes into the object it is given and returns it, while
 * processServerResponse builds a new ServerResponse and never returns null.
 */
package com.milenex.inphochat.utils;

import com.milenex.inphochat.R;
import com.milenex.inphochat.http.BaseServerResponse;
import com.milenex.inphochat.http.HttpBaseResponse;
import com.milenex.inphochat.model.ServerResponse;

public class ServerResponseHandler {
  private static final ServerResponseHandler instance = new ServerResponseHandler();

  public static ServerResponseHandler getInstance() { return instance; }

  /**
   * clientResponse must be non-null, because it is updated in place on every path.
   */
  public BaseServerResponse processBaseServerResponse(BaseServerResponse clientResponse, HttpBaseResponse serverResponse) {
    if (serverResponse == null) {
      // No reply at all: offline devices get the no-connection texts, otherwise a generic
      // service-unavailable message is used. Both cases use service_unavaiable as the type.
      if (!NetworkManager.getInstance().isConnectingToInternet()) {
        clientResponse.update(true,
                ContextUtils.getString(R.string.no_connection_title),
                ContextUtils.getString(R.string.no_connection_body),
                BaseServerResponse.ErrorType.service_unavaiable);
      }
      else {
        clientResponse.update(true,
                ContextUtils.getString(R.string.information_title),
                ContextUtils.getString(R.string.service_unavailable),
                BaseServerResponse.ErrorType.service_unavaiable);
      }
    }
    else {
      if (!serverResponse.getStatusCode().equals(ResponseMessageUtils.CODE_SUCCESS)) { // error response
        // Matches the status code against each ErrorType name ignoring case, and the first match
        // wins. A code equal to an enum name in any casing selects that type together with the
        // server's own message.
        for(BaseServerResponse.ErrorType errorType : BaseServerResponse.ErrorType.values()) {
          if (errorType.getName().equalsIgnoreCase(serverResponse.getStatusCode())) {
            // Error code match
            clientResponse.update(true, ContextUtils.getString(R.string.information_title), serverResponse.getStatusMessage(), errorType);
            return clientResponse;
          }
        }

        // No error match
        clientResponse.update(true,
                ContextUtils.getString(R.string.information_title),
                serverResponse.getStatusMessage(),
                BaseServerResponse.ErrorType.service_unavaiable);
        // Reached only when no ErrorType matched; the update above falls back to
        // service_unavaiable but keeps the server's message.
        return clientResponse;
      }

      // Successful Response
      clientResponse.update(false, null, null, null);
    }

    return clientResponse;
  }


  /**
   * Follows the same rules as processBaseServerResponse, but each outcome is a fresh
   * ServerResponse. Success carries false with a null title, message and type.
   */
  public ServerResponse processServerResponse(HttpBaseResponse serverResponse) {
    if (serverResponse == null) {
      if (!NetworkManager.getInstance().isConnectingToInternet()) {
        return new ServerResponse(true,
                ContextUtils.getString(R.string.no_connection_title),
                ContextUtils.getString(R.string.no_connection_body),
                ServerResponse.ErrorType.service_unavaiable);
      }
      else {
        return new ServerResponse(true,
                ContextUtils.getString(R.string.information_title),
                ContextUtils.getString(R.string.service_unavailable),
                ServerResponse.ErrorType.service_unavaiable);
      }
    }
    else {
      if (!serverResponse.getStatusCode().equals(ResponseMessageUtils.CODE_SUCCESS)) { // error response
        for(ServerResponse.ErrorType errorType : ServerResponse.ErrorType.values()) {
          if (errorType.getName().equalsIgnoreCase(serverResponse.getStatusCode())) {
            // Error code match
            return new ServerResponse(true, ContextUtils.getString(R.string.information_title), serverResponse.getStatusMessage(), errorType);
          }
        }

        // No error match
        return new ServerResponse(true,
                ContextUtils.getString(R.string.information_title),
                serverResponse.getStatusMessage(),
                ServerResponse.ErrorType.service_unavaiable);
      }

      // Successful Response
      return new ServerResponse(false, null, null, null);
    }
  }
}
