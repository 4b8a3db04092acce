/*
 * Generic envelope for one API call's outcome. It holds a request type number, the HTTP response
 * code, an error message, a caught Throwable and the typed payload. Each value is set through its
 * setter.
 */
package com.zenratec.loom.logic.retrofitTemplate;

public class ApiResult<T> {

    private int requestType;

    private int responseCode;

    private String errorMessage;

    private Throwable exception;

    private T data;

    public ApiResult() {

    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

}
