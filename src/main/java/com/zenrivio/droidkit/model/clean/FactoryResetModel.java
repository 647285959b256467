/*
 * request switches on the method string: the two full-reset methods post a FactoryResetMessage and
 * answer at once, while the per-kind methods build a new model of that kind and call its erase.
 * resetstorage is handled here and clears the media databases and external storage together.
 */
package com.zenrivio.droidkit.model.clean;

import android.os.Environment;

import com.google.gson.Gson;
import com.zenrivio.droidkit.db.AudioOperaDb;
import com.zenrivio.droidkit.db.PhotoOperaDb;
import com.zenrivio.droidkit.db.VideoOperaDb;
import com.zenrivio.droidkit.eventbus.EventBusSendMsg;
import com.zenrivio.droidkit.eventbus.FactoryResetMessage;
import com.zenrivio.droidkit.model.calendar.CalendarModel;
import com.zenrivio.droidkit.model.calllog.CallLogModel;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.droidkit.model.contact.ContactModel;
import com.zenrivio.droidkit.model.file.model.ReturnData;
import com.zenrivio.droidkit.model.message.MessageModel;
import com.zenrivio.droidkit.util.FileUtil;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.io.File;

/**
 * The reset routes: reset and newreset ask the main screen for a factory reset of the phone; the
 * others erase one kind of data the way its own erase route does, and reply what that replies.
 */
public class FactoryResetModel extends BaseModel {

    @Override
    public ResponseData request(RequestData requestData) {
        // String.valueOf turns a missing method into the text "null", which matches no case and
        // falls through to the null reply instead of throwing.
        switch (String.valueOf(requestData.getParameters().get("method"))) {
            case "reset":
            case "newreset":
                EventBusSendMsg.post(new FactoryResetMessage());
                ResponseData responseData = new ResponseData();
                // The reply does not wait for any result of the posted message.
                responseData.createJson("{\"message\":\"success\"}");
                return responseData;
            case "resetstorage":
                return resetStorage();
            case "resetcontact":
                return new ContactModel().erase(requestData);
            case "resetcalendar":
                return new CalendarModel().erase(requestData);
            case "resetcalllog":
                return new CallLogModel().erase(requestData);
            case "resetMessage":
                return new MessageModel().erase(requestData);
        }
        return null;
    }

    /**
     * The photos, videos and audio, then the user's files left in external storage (the system's
     * Android folder stays).
     */
    private ResponseData resetStorage() {
        // Plain & runs all three erases even when an earlier one fails; the result is true only if
        // every one succeeded.
        boolean erased = new PhotoOperaDb().erase() & new VideoOperaDb().erase() & new AudioOperaDb().erase();
        // listFiles gives null when the folder cannot be listed, and then only the media erases
        // decide the result.
        File[] files = Environment.getExternalStorageDirectory().listFiles();
        if (files != null) {
            for (File file : files) {
                if (!"Android".equals(file.getName())) {
                    // One failed deletion turns the reply into failed with 500, but the loop still
                    // goes on to the remaining entries; only a top-level entry named exactly
                    // Android is skipped.
                    erased &= FileUtil.delete(file.getPath());
                }
            }
        }
        ResponseData responseData = new ResponseData();
        responseData.createJson(new Gson().toJson(erased ? new ReturnData("success", 200) : new ReturnData("failed", 500)));
        return responseData;
    }
}
