/*
 * Holds the error state that server responses share: a flag, a title, a message and an ErrorType.
 * These are set together by update or the four-argument constructor, or one at a time through the
 * setters. ErrorType pairs each case with a numeric code string.
 */
package com.milenex.inphochat.http;

/**
 * Basic super class for all server response classes, holding the error state of a response.
 *
 *
 *
 */
public class BaseServerResponse {

    /**
     * Each constant carries a server code string; for example, unauthorized holds "10". getName
     * returns that code, not the constant's Java name.
     */
    public enum ErrorType {
        server_error("1"),
        invalid_input("2"),
        unauthorized("10"),
        channel_deleted("11"),
        promotion_not_found("12"),
        sticker_group_not_found("13"),
        session_not_exist("14"),
        already_subscribed("15"),
        coupon_limit_reached("16"),
        service_unavaiable("99");


        private String name;

        ErrorType(String name){
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * This changes the code on the enum constant itself, and that constant is shared by every
         * response that uses it.
         */
        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * No setter assigns this. Only update and the four-argument constructor do, so it stays null
     * after the no-argument constructor.
     */
    protected ErrorType errorType;
    protected boolean isError;
    protected String errorMessage;
    protected String errorTitle;

    public BaseServerResponse() {
    }

    public BaseServerResponse(boolean isError, String errorTitle, String message, ErrorType errorType) {
        update(isError,errorTitle,message,errorType);
    }

    public void update(boolean isError, String errorTitle, String errorMessage, ErrorType errorType){
        this.isError = isError;
        this.errorTitle = errorTitle;
        this.errorMessage = errorMessage;
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean isError) {
        this.isError = isError;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
    }
}
