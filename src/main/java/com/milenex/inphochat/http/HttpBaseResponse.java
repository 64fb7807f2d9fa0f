package com.milenex.inphochat.http;

/**
 * Envelope every JSON reply of the server carries: statusCode "0" is success, any other code is an
 * error (see BaseServerResponse.ErrorType) described by statusMessage.
 */
public class HttpBaseResponse {
    private String statusCode;
    private String statusMessage;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }
}
