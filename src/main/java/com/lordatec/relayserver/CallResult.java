/*
 * Plain mutable holder filled through its setters, one per server URL that a call reached. The
 * result is typed Object because the called method's return type is not known in advance.
 */
package com.lordatec.relayserver;

/**
 * The outcome of one call to one server: its url, its result and an error code (0 when the call
 * succeeded).
 */
public class CallResult {

    private int errorCode;

    private Object result;

    private String url;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
