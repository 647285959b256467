/*
 * Answers the message routes by switching on the method parameter. refresh() reloads every
 * conversation through SmsOperDbQuery into SmsCacheManager before the SMS, MMS or part maps are
 * read from the cache. Writes (insert, delete and erase) go through SmsOperDb, and the
 * default-SMS-app state comes from MessagePermissionProcess. Methods not in the switch fall
 * through to BaseModel's branch. Replies are JSON, except attachments, which stream an MMS part's
 * bytes from the content provider.
 */
package com.zenrivio.droidkit.model.message;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.bean.sms.PartEntity;
import com.zenrivio.droidkit.bean.sms.ThreadsEntity;
import com.zenrivio.droidkit.cache.dbcache.SmsCacheManager;
import com.zenrivio.droidkit.db.SmsOperDb;
import com.zenrivio.droidkit.db.SmsOperDbQuery;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.droidkit.model.common.BuildErrorMessage;
import com.zenrivio.droidkit.model.contact.ContactModel;
import com.zenrivio.droidkit.model.file.model.ReturnData;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.PageRequestData;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The message routes. Bodies: insertmessage a ThreadsEntity (recipients, messageList; an MMS part
 * names an attachment uploaded before with /fileupload?fileType=messageAttachMent); delete
 * {threads, sms, mms} id lists; newmessagelist {start, count}. Parameters: id of the MMS
 * (mmsattachment) or part (getMessageAttachment); id of a contact or number (getContactHeaderImage).
 * Writing needs the default SMS app role (403 without it).
 */
public class MessageModel extends BaseModel {

    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        // A request with no method returns null rather than an error reply.
        if (method == null) {
            return null;
        }
        switch (method) {
            case Operation.newmessagelist:
                return newmessagelist(requestData);
            case Operation.allsms:
                // Refreshing before the read makes the map reflect the current messages, not an
                // older cache.
                refresh();
                return json(SmsCacheManager.getInstance().getSmsEntityMap());
            case Operation.allmms:
                refresh();
                return json(SmsCacheManager.getInstance().getMmsEntityMap());
            case Operation.mmsattachment:
                return mmsattachment(requestData);
            case Operation.getMessageAttachment:
                return getMessageAttachment(requestData);
            case Operation.getContactHeaderImage:
                return getContactHeaderImage(requestData);
            case Operation.isDefaultSMSApp:
                return defaultState();
            case Operation.setDefaultSMSApp:
                // Each change of role is answered with the state read right after it.
                MessagePermissionProcess.getInstance().setDefaultSMSApp();
                return defaultState();
            case Operation.resetDefaultSMSApp:
                MessagePermissionProcess.getInstance().resetDefaultSMSApp();
                return defaultState();
            case Operation.insertmessage:
                return insertmessage(requestData);
        }
        return branch(requestData);
    }

    private List<ThreadsEntity> refresh() {
        // Every call reads all threads again and replaces the cache. Callers use the returned list
        // directly.
        List<ThreadsEntity> threads = new SmsOperDbQuery().getAllThreadSMS();
        SmsCacheManager.getInstance().setThreadsEntities(threads);
        return threads;
    }

    @Override
    public ResponseData list(RequestData requestData) {
        return json(refresh());
    }

    /**
     * A page of the conversations, without their messages.
     */
    private ResponseData newmessagelist(RequestData requestData) {
        PageRequestData page = PageRequestData.from(requestData.getJson());
        List<ThreadsEntity> threads = refresh();
        // start is clamped to the list size, and a negative count means everything that remains.
        // With 12 threads, start 10 and count 5 give threads 10 and 11, while start 20 gives none.
        int start = Math.min(Integer.parseInt(page.getStart()), threads.size());
        int count = Integer.parseInt(page.getCount());
        threads = threads.subList(start, count < 0 ? threads.size() : Math.min(threads.size(), start + count));
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement thread : new Gson().toJsonTree(threads).getAsJsonArray()) {
            // Messages are removed from the JSON tree only, not from the cached ThreadsEntity
            // objects, so the cache keeps its message lists.
            thread.getAsJsonObject().remove("messageList");
            list.add(thread);
        }
        ResponseListData<JsonElement> listData = new ResponseListData<>();
        listData.setDataList(list);
        listData.setStart(page.next(list.size()));
        return json(listData);
    }

    private ResponseData mmsattachment(RequestData requestData) {
        String id = requestData.getParameters().get("id");
        refresh();
        // Only an all-digit id is looked up. Any other id, or an MMS with no entry in the part
        // map, is answered with 404.
        List<PartEntity> parts = id == null || !id.matches("\\d+") ? null
                : SmsCacheManager.getInstance().getPartContentMap().get(Integer.valueOf(id));
        return parts == null ? notFound() : json(parts);
    }

    private ResponseData getMessageAttachment(RequestData requestData) {
        String id = requestData.getParameters().get("id");
        // The part row is read first for its content type. An id that is not all digits never
        // reaches the content uri below.
        PartEntity part = id == null || !id.matches("\\d+") ? null : new SmsOperDbQuery().queryPart(id);
        if (part == null) {
            return notFound();
        }
        InputStream in;
        try {
            in = MainApplication.getContext().getContentResolver().openInputStream(Uri.parse("content://mms/part/" + id));
        } catch (FileNotFoundException e) {
            // A part row whose data cannot be opened is answered with 404.
            return notFound();
        }
        ResponseData responseData = new ResponseData();
        responseData.setType(typeEnum.INPUTSTREAM);
        // ct is the part's stored content type. Without one, the bytes are sent as generic binary.
        responseData.setMimeType(part.ct == null ? "application/octet-stream" : part.ct);
        // The open stream is handed to the reply without being closed, so whatever sends the
        // response is responsible for closing it. No content length is set.
        responseData.setInputStream(in);
        return responseData;
    }

    /**
     * The photo of the contact with parameter id, or of the contact with the phone number parameter
     * number.
     */
    private ResponseData getContactHeaderImage(RequestData requestData) {
        String id = requestData.getParameters().get("id");
        String number = requestData.getParameters().get("number");
        // An id always wins over number. The number is compared with stored phone numbers by exact
        // SQL equality, so the same number written with different spacing or prefix is not found.
        if (id == null && number != null) {
            try (Cursor cursor = MainApplication.getContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.CONTACT_ID}, ContactsContract.Data.MIMETYPE + " = ? AND "
                            + ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number}, null)) {
                // The first matching row supplies the id. No match, or a null cursor, leaves id
                // null.
                id = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        }
        // The resolved id, possibly null, is written back into the request parameters, where
        // ContactModel.previewFile reads it.
        requestData.getParameters().put("id", id);
        return new ContactModel().previewFile(requestData);
    }

    private ResponseData defaultState() {
        MessagePermissionProcess process = MessagePermissionProcess.getInstance();
        Map<String, Object> state = new HashMap<>();
        state.put("default", process.isDefaultSmsApp());
        // Builds the reply {default, previous} from MessagePermissionProcess.
        state.put("previous", process.getPreviousSmsPackage());
        return json(state);
    }

    private ResponseData insertmessage(RequestData requestData) {
        ThreadsEntity thread = FastTransJson.fromToJson(requestData.getJson(), ThreadsEntity.class);
        if (thread == null || thread.getRecipients().isEmpty()) {
            return notFound();
        }
        try {
            // A false result from insert is answered with 403. An IOException is answered with
            // 500.
            return new SmsOperDb().insert(thread) ? success() : forbidden();
        } catch (IOException e) {
            ResponseData responseData = new ResponseData();
            BuildErrorMessage.internalError(responseData, new Gson());
            return responseData;
        }
    }

    @Override
    public ResponseData delete(RequestData requestData) {
        DeleteRequest ids = FastTransJson.fromToJson(requestData.getJson(), DeleteRequest.class);
        // The body is parsed before the role check but used only after it. Without the
        // default-SMS-app role, nothing is deleted.
        if (!MessagePermissionProcess.getInstance().isDefaultSmsApp()) {
            return forbidden();
        }
        // The three lists are passed on exactly as parsed, so any of them may be null. The reply
        // is success only when the delete count is positive, and 404 otherwise.
        return ids != null && new SmsOperDb().delete(ids.threads, ids.sms, ids.mms) > 0 ? success() : notFound();
    }

    @Override
    public ResponseData erase(RequestData requestData) {
        // The role is not checked here first. Any false result is answered with 403, the same
        // reply a missing role gets.
        return new SmsOperDb().erase() ? success() : forbidden();
    }

    /**
     * The field names match the body's threads, sms and mms keys, which FastTransJson fills.
     */
    private static class DeleteRequest {
        List<Long> threads;
        List<Long> sms;
        List<Long> mms;
    }

    private ResponseData forbidden() {
        // The body carries code 403, and the HTTP status is set to FORBIDDEN as well.
        ResponseData responseData = json(new ReturnData("not the default SMS app", 403));
        responseData.setHttpCode(CustomHttpCode.FORBIDDEN);
        return responseData;
    }
}
