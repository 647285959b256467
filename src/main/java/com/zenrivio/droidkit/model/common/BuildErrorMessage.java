/*
 * Each public method picks a CustomHttpCode with a matching number and message, and build puts
 * that code on the reply and the serialized ErrorMessage into its body, replacing any body already
 * set. For example, notFound leaves status NOT_FOUND and an ErrorMessage holding 404 and "not
 * found".
 */
package com.zenrivio.droidkit.model.common;

import com.google.gson.Gson;
import com.zenrivio.protocol.response.error.ErrorMessage;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.ResponseData;

/**
 * Fills a reply with an error status and its ErrorMessage body.
 */
public class BuildErrorMessage {

    public static void notFound(ResponseData responseData, Gson gson) {
        build(responseData, gson, CustomHttpCode.NOT_FOUND, 404, "not found");
    }

    public static void conflictError(ResponseData responseData, Gson gson) {
        build(responseData, gson, CustomHttpCode.CONFLICT, 409, "conflict");
    }

    public static void internalError(ResponseData responseData, Gson gson) {
        build(responseData, gson, CustomHttpCode.INTERNAL_ERROR, 500, "internal error");
    }

    private static void build(ResponseData responseData, Gson gson, CustomHttpCode code, int errorCode, String errorStr) {
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setErrorCode(errorCode);
        errorMessage.setErrorStr(errorStr);
        responseData.setHttpCode(code);
        responseData.setJsonString(gson.toJson(errorMessage));
    }
}
