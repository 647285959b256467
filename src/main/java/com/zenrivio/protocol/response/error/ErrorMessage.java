package com.zenrivio.protocol.response.error;

/**
 * Error reply body.
 */
public class ErrorMessage {
    private int errorCode;
    private String errorStr;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorStr() {
        return errorStr;
    }

    public void setErrorStr(String errorStr) {
        this.errorStr = errorStr;
    }
}
