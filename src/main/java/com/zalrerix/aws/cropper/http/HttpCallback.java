/*
 * Abstract listener for request events tagged by an identify string; subclasses must implement
 * success and failure, and the other hooks default to doing nothing.
 */
package com.zalrerix.aws.cropper.http;

public abstract class HttpCallback<T> {

    public void onShowProgress(String identify) {
    }

    public void onDismissProgress(String identify) {
    }

    public abstract void onSuccess(String identify, T response);

    public abstract void onFailure(String identify, T response);

    public void onTokenInvalid(T response) {
    }

    public void onDownloadProgress(String identify, int progress) {

    }

}
