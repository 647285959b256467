/*
 * Turns an install request into an event: it reads the APK path from the path parameter, posts an
 * install message with a fresh request code, and always answers success without checking that a
 * file exists at that path.
 */
package com.zenrivio.droidkit.model.googlebuf.restore.getdata;

import com.zenrivio.droidkit.config.ServerConfig;
import com.zenrivio.droidkit.eventbus.AppInstallOrUnInstallEventMessage;
import com.zenrivio.droidkit.eventbus.EventBusSendMsg;
import com.zenrivio.serverlib.model.RequestData;

public class RestoreInstall {
    public String putData(RequestData data) {
        String path = (String) data.getParameters()
                                   .get("path");

        AppInstallOrUnInstallEventMessage msg = new AppInstallOrUnInstallEventMessage();
        msg.setTarget(path);
        msg.setInstall(true);
        msg.setInstallApkRequestCode(ServerConfig.getInstance().nextInstallApkRequestCode());
        EventBusSendMsg.post(msg);

        return "{\"message\":\"success\"}";
    }
}
