/*
 * Same errorCode and errorStr shape as the 500 body StartHttpService writes by hand; only setters
 * exist.
 */
package com.zenrivio.protocol.response.error;

/**
 * Error reply body.
 */
public class ErrorMessage {
    private int errorCode;
    private String errorStr;

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorStr(String errorStr) {
        this.errorStr = errorStr;
    }
}
