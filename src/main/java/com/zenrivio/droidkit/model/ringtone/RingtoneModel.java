/*
 * Answers the list route with everything RingtoneOperaDb.queryAll returns, serialized by Gson into
 * the response body; nothing in the request is read, so there is no filter or paging.
 */
package com.zenrivio.droidkit.model.ringtone;

import com.google.gson.Gson;
import com.zenrivio.droidkit.db.RingtoneOperaDb;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

/**
 * The ringtone list.
 */
public class RingtoneModel extends BaseModel {

    @Override
    public ResponseData list(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        responseData.createJson(new Gson().toJson(new RingtoneOperaDb().queryAll()));
        return responseData;
    }
}
