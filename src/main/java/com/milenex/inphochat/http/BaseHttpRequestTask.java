/*
 * Base AsyncTask for HTTP requests that keeps only a weak reference to its request binder, so the
 * task does not hold the binder in memory. onPreExecute shows progress and onPostExecute hides it.
 * Each call is made only if the binder still exists and isShowingProgress returns true at that
 * moment. Subclasses store their result with setResponse.
 */
package com.milenex.inphochat.http;

import android.os.AsyncTask;

import com.milenex.inphochat.R;
import com.milenex.inphochat.http.binder.IBaseHttpRequest;
import com.milenex.inphochat.utils.ContextUtils;

import java.lang.ref.WeakReference;

/**
 * Basic AsyncTask class template for HTTP Request tasks.
 * Shows the progress of the bound request before execution and hides it afterwards.
 *
 *
 * @param <T> - Response type return by http request
 *
 */
public abstract class BaseHttpRequestTask<T extends BaseServerResponse> extends AsyncTask<Void, T, Boolean>
        {


    /**
     * Read from string resources once for each task instance, when it is constructed.
     */
    protected final String TAG_INFORMATION = ContextUtils.getString(R.string.information_title);

    protected WeakReference<IBaseHttpRequest> httpRequestRef;

    protected String errorTitle;
    protected String errorMessages;

    /**
     * Stays null until a subclass calls setResponse.
     */
    private T response;


    public BaseHttpRequestTask(IBaseHttpRequest httpRequest) {

        httpRequestRef = new WeakReference<IBaseHttpRequest>(httpRequest);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        IBaseHttpRequest baseHttpRequest = getHttpRequest();
        if (baseHttpRequest != null && baseHttpRequest.isShowingProgress()) {
            baseHttpRequest.showProgress();
        }
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);

        IBaseHttpRequest baseHttpRequest = getHttpRequest();
        if (baseHttpRequest != null && baseHttpRequest.isShowingProgress()) {
            baseHttpRequest.hideProgress();
        }

    }

    public IBaseHttpRequest getHttpRequest() {
        // Returns null both when no reference exists and when the binder has been collected, so
        // callers must check the result.
        return httpRequestRef != null && httpRequestRef.get() != null ? httpRequestRef.get() : null;
    }

    public T getResponse() {
        return response;
    }

    public void setResponse(T response) {
        this.response = response;
    }
}
