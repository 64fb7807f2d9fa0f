package com.milenex.inphochat.http.binder;

/**
 * Implemented by the requester that BaseHttpRequestTask holds weakly. The task calls the progress
 * methods around execution.
 */
public interface IBaseHttpRequest {

    /**
     * Show progress
     *
     *
     * */
    public void showProgress();

    /**
     * Hide progress
     *
     *
     * */
    public void hideProgress();

    /**
     * Return true if is showing progress
     *
     *
     * */
    public boolean isShowingProgress();

    /**
     * Return true if is showing error
     *
     *
     * */
    public boolean isShowingError();

    /**
     * Displays an error with a title and a message.
     */
    void showError(String errorTitle, String errorMessage);
}
