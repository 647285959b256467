/*
 * Turns every stored call-log entry into a History message, groups the messages by phone number,
 * wraps each group in one call-contact message and returns a single device message serialized into
 * an in-memory stream.
 */
package com.zenrivio.droidkit.model.googlebuf.backup.getdata;

import com.zenrivio.droidkit.IMBDeviceOuterClass;
import com.zenrivio.droidkit.bean.CallLogBean;
import com.zenrivio.droidkit.db.CallLogOperaDb;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackupCallLog {
    public InputStream getCallLog(){
        List<IMBDeviceOuterClass.IMBCallContact> cContacts = new ArrayList<>();
        CallLogOperaDb callLogOperaDb = new CallLogOperaDb();

        List<CallLogBean> callLogBeanList = callLogOperaDb.queryAll();
        // Group call history entries by phone number
        Map<String, List<IMBDeviceOuterClass.IMBCallContact.History>> dataMap = new HashMap<>();
        if (callLogBeanList != null){
            for (CallLogBean callLogBean:callLogBeanList){
                // Null text fields become "" because protobuf setters reject null; date, duration
                // and id are copied unchanged, and every entry is marked not deleted.
                IMBDeviceOuterClass.IMBCallContact.History history = IMBDeviceOuterClass.IMBCallContact.History.newBuilder()
                        .setHDate(callLogBean.getDate())
                        .setHPhoneNumber(callLogBean.getPhoneNumber()==null?"":callLogBean.getPhoneNumber())
                        .setHDuration(callLogBean.getDuration())
                        .setHId(callLogBean.getId())
                        .setHName(callLogBean.getCachedName()==null?"":callLogBean.getCachedName())
                        .setHType(callLogBean.getType()==null?"":callLogBean.getType())
                        .setHCountryCode(callLogBean.getLocation()==null?"":callLogBean.getLocation())
                        .setIsDelete(false)
                        .build();
                // The key is the raw number rather than the "" stored in History, and HashMap
                // allows one null key, so all entries without a number fall into one group.
                if (!dataMap.containsKey(callLogBean.getPhoneNumber())){
                    dataMap.put(callLogBean.getPhoneNumber(),new ArrayList<>());
                }
                dataMap.get(callLogBean.getPhoneNumber()).add(history);
            }
        }

        // HashMap iteration order is unspecified, so contacts do not come out in query order.
        for (String key:dataMap.keySet()) {
            // Number and name come from the group's first entry, the first one queryAll returned
            // for that number. Three calls from one number give one contact with count 3 and three
            // histories.
            IMBDeviceOuterClass.IMBCallContact cContact = IMBDeviceOuterClass.IMBCallContact.newBuilder()
                    .setCcPhoneNumber(dataMap.get(key).get(0).getHPhoneNumber()==null?"":dataMap.get(key).get(0).getHPhoneNumber())
                    .setCcName(dataMap.get(key).get(0).getHName()==null?"":dataMap.get(key).get(0).getHName())
                    .setCcCount(dataMap.get(key).size())
                    .addAllHistory(dataMap.get(key))
                    .build();

            cContacts.add(cContact);
        }

        IMBDeviceOuterClass.IMBDevice device = IMBDeviceOuterClass.IMBDevice.newBuilder()
                .addAllCallContact(cContacts)
                .build();

        return new ByteArrayInputStream(device.toByteArray());
    }
}
