/*
 * Receives the pairing messages another phone sends, and reads a group's progress. Asks and
 * answers are parsed with FastTransJson, checked for the fields they must carry, and handed on
 * through EventBusSendMsg; this class only validates and forwards them. Group progress comes from
 * TransferProgressCacheManager. key and error are package-private helpers that TransferFileModel
 * also uses, so changing their lookup or status codes changes both models.
 */
package com.zenrivio.droidkit.model.transfer;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.droidkit.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.droidkit.eventbus.EventBusSendMsg;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.droidkit.model.common.BuildErrorMessage;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.response.transfer.TransferAnswer;
import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.util.List;
import java.util.Map;

/**
 * Phone-to-phone pairing: a peer asks to send files (the ask is posted for the user, or taken at
 * once when it is allowed already), a peer answers this phone's ask, and a group's progress is
 * read. A body without its group (or an ask without its sender) is a conflict.
 */
public class TransferPairModel extends BaseModel {

    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        if (Operation.transferask.equals(method)) {
            TransferAsk ask = FastTransJson.fromToJson(requestData.getJson(), TransferAsk.class);
            // An ask must name a group and carry the sender's Wi-Fi data with both an ip and a
            // device id. If any piece is missing, the answer is 409 and nothing is posted.
            if (ask == null || TextUtils.isEmpty(ask.getGroupId()) || ask.getWifiConnectionData() == null
                    || TextUtils.isEmpty(ask.getWifiConnectionData().getIp()) || TextUtils.isEmpty(ask.getWifiConnectionData().getDeviceId())) {
                return error(false);
            }
            // The reply only says the ask was accepted for posting; it does not wait for any
            // decision by the user.
            EventBusSendMsg.post(ask);
            return success();
        } else if (Operation.transferanswer.equals(method)) {
            TransferAnswer answer = FastTransJson.fromToJson(requestData.getJson(), TransferAnswer.class);
            if (answer == null || TextUtils.isEmpty(answer.getGroupId())) {
                return error(false);
            }
            EventBusSendMsg.post(answer);
            return success();
        } else if (Operation.getgrouptask.equals(method)) {
            String groupId = key(requestData, "groupid");
            if (groupId == null) {
                return error(false);
            }
            // getGroup is called with null as its second argument. An empty result is answered
            // 404, as an unknown group.
            List<ProgressData> group = TransferProgressCacheManager.getInstance().getGroup(groupId, null);
            if (group.isEmpty()) {
                return error(true);
            }
            return json(group);
        }
        return super.request(requestData);
    }

    /**
     * The value of name (case ignored) among the parameters or the JSON body's fields; null when
     * missing or empty.
     */
    static String key(RequestData requestData, String name) {
        // Parameters win over the body: with a groupId=a parameter and a body of {"groupid":"b"},
        // the result is "a". Matching ignores case, so GroupId, GROUPID and groupid all match, and
        // the first non-empty value in map order is taken.
        for (Map.Entry<String, String> parameter : requestData.getParameters().entrySet()) {
            if (name.equalsIgnoreCase(parameter.getKey()) && !TextUtils.isEmpty(parameter.getValue())) {
                return parameter.getValue();
            }
        }
        // Gson throws a RuntimeException subtype on malformed or null text, and the catch turns
        // that into a null result. An empty body parses to JSON null, which isJsonObject rejects.
        try {
            JsonElement body = JsonParser.parseString(requestData.getJson());
            if (body.isJsonObject()) {
                for (Map.Entry<String, JsonElement> field : ((JsonObject) body).entrySet()) {
                    // Only primitive values count, so {"taskid": 7} gives "7". An object or array
                    // stored under the name is skipped.
                    if (name.equalsIgnoreCase(field.getKey()) && field.getValue().isJsonPrimitive()
                            && !field.getValue().getAsString().isEmpty()) {
                        return field.getValue().getAsString();
                    }
                }
            }
        } catch (RuntimeException e) {
            // no JSON body
        }
        return null;
    }

    /**
     * 404 for an unknown group, else 409.
     */
    static ResponseData error(boolean notFound) {
        ResponseData responseData = new ResponseData();
        if (notFound) {
            BuildErrorMessage.notFound(responseData, new Gson());
        } else {
            BuildErrorMessage.conflictError(responseData, new Gson());
        }
        return responseData;
    }
}
