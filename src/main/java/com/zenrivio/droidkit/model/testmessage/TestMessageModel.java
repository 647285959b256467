/*
 * Answers the list route by serializing whatever SmsOperDbQuery.queryAllSms returns with
 * FastTransJson. No field of the request is read, so there is no paging or filter.
 */
package com.zenrivio.droidkit.model.testmessage;

import com.zenrivio.droidkit.db.SmsOperDbQuery;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

/**
 * /message/list: every SMS on the device as one flat list, newest first, straight from the store.
 */
public class TestMessageModel extends BaseModel {

    @Override
    public ResponseData list(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        responseData.createJson(FastTransJson.toJson(new SmsOperDbQuery().queryAllSms()));
        return responseData;
    }
}
