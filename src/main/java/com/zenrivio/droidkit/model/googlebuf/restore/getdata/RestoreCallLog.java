/*
 * Restores call history: every History entry under every IMBCallContact becomes one call log
 * insert through CallLogOperaDb, with the merge flag passed through. The result list is flat, one
 * InsertResult per entry keyed by its phone number, so entries for the same number share a key.
 */
package com.zenrivio.droidkit.model.googlebuf.restore.getdata;

import com.zenrivio.droidkit.IMBDeviceOuterClass;
import com.zenrivio.droidkit.db.CallLogOperaDb;
import com.zenrivio.droidkit.model.googlebuf.restore.data.InsertResult;
import com.zenrivio.protocol.request.calllog.CalllogInsertRequestData;

import java.util.ArrayList;
import java.util.List;

public class RestoreCallLog extends IRestore {
    @Override
    public List<InsertResult> insertData(IMBDeviceOuterClass.IMBDevice device, boolean isMerge) {
        List<InsertResult> rst = new ArrayList<>();
        CalllogInsertRequestData calllogInsertRequestData;
        for (IMBDeviceOuterClass.IMBCallContact callContact : device.getCallContactList()) {
            for (IMBDeviceOuterClass.IMBCallContact.History history : callContact.getHistoryList()) {
                calllogInsertRequestData = new CalllogInsertRequestData();
                // Only date, duration, number and type are copied from each entry.
                calllogInsertRequestData.setDate(history.getHDate());
                calllogInsertRequestData.setDuration(history.getHDuration());
                calllogInsertRequestData.setNumber(history.getHPhoneNumber());
                calllogInsertRequestData.setType(history.getHType());
                InsertResult insertResult = new InsertResult();
                boolean bResult = false;
                try {
                    bResult = new CallLogOperaDb().insertMerge(calllogInsertRequestData, isMerge);
                } catch (Exception e) {
                    e.printStackTrace();
                    insertResult.setException(e.getMessage());
                }
                // A false return and an exception both give "failed"; only the exception also sets
                // a message.
                insertResult.setValue(bResult ? "success" : "failed");
                insertResult.setKey(calllogInsertRequestData.getNumber());
                rst.add(insertResult);
            }
        }
        return rst;
    }

    @Override
    public List<InsertResult> updateData(IMBDeviceOuterClass.IMBDevice device) {
        return null;
    }
}
