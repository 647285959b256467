/*
 * Builds the internal-error reply through BuildErrorMessage.
 */
package com.zenrivio.droidkit.servicecenter;

import com.google.gson.Gson;
import com.zenrivio.droidkit.model.common.BuildErrorMessage;
import com.zenrivio.serverlib.model.ResponseData;

/**
 * The reply for a request that failed inside the app.
 */
public class ResponseError {

    /**
     * Each call returns a new ResponseData filled by BuildErrorMessage.internalError.
     */
    public ResponseData exportFile() {
        ResponseData responseData = new ResponseData();
        BuildErrorMessage.internalError(responseData, new Gson());
        return responseData;
    }
}
