/*
 * Carries a message and an integer status code that are set once in the constructor and never
 * changed. MediaModel and MessageModel serialize it as a JSON reply body, for example "success"
 * with 200 or "failed" with 500.
 */
package com.zenrivio.droidkit.model.file.model;

/**
 * A plain outcome: a word and its status code.
 */
public class ReturnData {
    private String message;
    private int code;

    public ReturnData(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
