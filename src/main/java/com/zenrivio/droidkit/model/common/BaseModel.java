/*
 * Subclasses override request for their own methods and fall back to branch, which maps a method
 * name to one of the overridable operations, each answering null by default. The static helpers
 * json, success and notFound build the common replies so that every model uses one format.
 */
package com.zenrivio.droidkit.model.common;

import com.google.gson.Gson;
import com.zenrivio.droidkit.model.file.model.ReturnData;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

/**
 * Every operation answers null (no route, 404) until a model overrides it.
 */
public class BaseModel implements IModel {

    @Override
    public ResponseData request(RequestData requestData) {
        // Without an override every method goes straight to branch.
        return branch(requestData);
    }

    /**
     * Calls the operation that the routed method names; an unknown method answers null.
     */
    public ResponseData branch(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        // A missing method answers null before the switch, because a switch on a null String would
        // throw NullPointerException.
        if (method == null) {
            return null;
        }
        // Case labels need the Operation fields to be constant Strings, and matching is exact and
        // case-sensitive; upload reaches importFile and load reaches exportFile.
        switch (method) {
            case Operation.list:
                return list(requestData);
            case Operation.delete:
                return delete(requestData);
            case Operation.upload:
                return importFile(requestData);
            case Operation.preview:
                return previewFile(requestData);
            case Operation.load:
                return exportFile(requestData);
            case Operation.play:
                return play(requestData);
            case Operation.pack:
                return pack(requestData);
            case Operation.preparepack:
                return preparePack(requestData);
            case Operation.createfolder:
                return createFolder(requestData);
            case Operation.deleteFolder:
                return deleteFolder(requestData);
            case Operation.erase:
                return erase(requestData);
            case Operation.eigenvalue:
                return eigenvalue(requestData);
            case Operation.albumList:
                // albumList is the only operation called without the request.
                return albumList();
        }
        // downloadFile has no case here; it is reached by direct calls instead.
        return null;
    }

    @Override
    public ResponseData list(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData delete(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData erase(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData eigenvalue(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData previewFile(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData exportFile(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData importFile(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData play(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData createFolder(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData deleteFolder(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData pack(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData preparePack(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData albumList() {
        return null;
    }

    @Override
    public ResponseData downloadFile(RequestData requestData, IConsumer<ProgressData> progress) {
        return null;
    }

    /**
     * A reply with object as its JSON body.
     */
    protected static ResponseData json(Object object) {
        ResponseData responseData = new ResponseData();
        // Only the body is set here, no HTTP code.
        responseData.createJson(FastTransJson.toJson(object));
        return responseData;
    }

    protected static ResponseData success() {
        // The 200 is a field of the ReturnData body, not an HTTP code set on the reply.
        return json(new ReturnData("success", 200));
    }

    protected static ResponseData notFound() {
        ResponseData responseData = new ResponseData();
        // Unlike success, this also sets the reply's HTTP code, through BuildErrorMessage.
        BuildErrorMessage.notFound(responseData, new Gson());
        return responseData;
    }
}
