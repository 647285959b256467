/*
 * Restore handler for the app kind whose insert step reads nothing from the device, so a plain
 * restore answers with an empty JSON list unless parsing fails.
 */
package com.zenrivio.droidkit.model.googlebuf.restore.getdata;

import com.zenrivio.droidkit.IMBDeviceOuterClass;
import com.zenrivio.droidkit.model.googlebuf.restore.data.InsertResult;

import java.util.ArrayList;
import java.util.List;

public class RestoreApp extends IRestore {
    @Override
    protected List<InsertResult> insertData(IMBDeviceOuterClass.IMBDevice device, boolean isMerge) {
        return new ArrayList<>();
    }

    @Override
    protected List<InsertResult> updateData(IMBDeviceOuterClass.IMBDevice device) {
        return null;
    }
}
