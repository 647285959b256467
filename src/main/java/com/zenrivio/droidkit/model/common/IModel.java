/*
 * Each operation except request and downloadFile matches one case of BaseModel.branch, and an
 * implementation answering null means no route for that method. albumList is the only one that
 * takes no request, and downloadFile also takes a consumer of ProgressData.
 */
package com.zenrivio.droidkit.model.common;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

/**
 * A route model. The dispatcher calls request; each model switches on the parameter "method".
 */
public interface IModel {
    ResponseData request(RequestData requestData);

    ResponseData list(RequestData requestData);

    ResponseData delete(RequestData requestData);

    ResponseData erase(RequestData requestData);

    ResponseData eigenvalue(RequestData requestData);

    ResponseData previewFile(RequestData requestData);

    ResponseData exportFile(RequestData requestData);

    ResponseData importFile(RequestData requestData);

    ResponseData play(RequestData requestData);

    ResponseData createFolder(RequestData requestData);

    ResponseData deleteFolder(RequestData requestData);

    ResponseData pack(RequestData requestData);

    ResponseData preparePack(RequestData requestData);

    ResponseData albumList();

    ResponseData downloadFile(RequestData requestData, IConsumer<ProgressData> progress);
}
