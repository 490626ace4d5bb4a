/*
 * Immutable reply value: a string code and message plus an untyped data object, all set in the
 * constructor and only read afterwards.
 */
package com.zalrerix.aws.cropper.http;

public class HttpResponse {
    private final String code;
    private final String message;
    private final Object data;

    public HttpResponse(String code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
