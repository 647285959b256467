/*
 * Restores saved Wi-Fi networks by asking HostPotManager to connect to each backed-up network in
 * turn, using its name and password. Every network yields an InsertResult keyed by its name. The
 * result is "success" when connectToWifi returns without throwing, and "failed" with the exception
 * message otherwise. updateData returns null.
 */
package com.zenrivio.droidkit.model.googlebuf.restore.getdata;

import com.zenrivio.droidkit.IMBDeviceOuterClass;
import com.zenrivio.droidkit.hostpot.HostPotManager;
import com.zenrivio.droidkit.model.googlebuf.restore.data.InsertResult;

import java.util.ArrayList;
import java.util.List;

public class RestoreWifi extends IRestore {
    @Override
    public List<InsertResult> insertData(IMBDeviceOuterClass.IMBDevice imbDevice, boolean isMerge) {
        List<InsertResult> result = new ArrayList<>();
        List<IMBDeviceOuterClass.IMBWiFi> wifiList = imbDevice.getWifiList();

        for (IMBDeviceOuterClass.IMBWiFi listItem : wifiList) {

            InsertResult insertResult = new InsertResult();
            insertResult.setKey(listItem.getName());
            try {
                // Success here only means the call did not throw; no connection state is read
                // back.
                HostPotManager.getInstance().connectToWifi(listItem.getName(), listItem.getPassword());
                insertResult.setValue("success");
            } catch (Exception e) {
                insertResult.setException(e.getMessage());
                insertResult.setValue("failed");
            }
            result.add(insertResult);
        }

        return result;
    }

    @Override
    protected List<InsertResult> updateData(IMBDeviceOuterClass.IMBDevice imbDevice) {
        return null;
    }
}
