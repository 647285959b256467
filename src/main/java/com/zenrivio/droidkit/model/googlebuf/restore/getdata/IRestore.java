/*
 * Shared entry point for every restore handler. putData reads the merge and edit headers, parses
 * the request body, or a file named by the request, as one IMBDevice protobuf message, and hands
 * it to the subclass's insertData or updateData. The subclass returns a list of InsertResult,
 * which putData serializes with FastTransJson into the string RestoreModel sends back. toByteArray
 * is a separate helper that drains a stream into memory.
 */
package com.zenrivio.droidkit.model.googlebuf.restore.getdata;

import com.zenrivio.droidkit.IMBDeviceOuterClass;
import com.zenrivio.droidkit.model.googlebuf.restore.data.InsertResult;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.serverlib.model.RequestData;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class IRestore {
    public String putData(RequestData requestData) {
        List<InsertResult> rst = new ArrayList<>();
        boolean merge = false;
        boolean edit = false;
        try {
            // parseBoolean returns false for a null, absent header, so both flags default to
            // false; only text equal to "true", ignoring case, turns one on.
            merge = Boolean.parseBoolean((String) requestData.getHeaders().get("merge"));
            edit = Boolean.parseBoolean((String) requestData.getHeaders().get("edit"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        IMBDeviceOuterClass.IMBDevice device;
        InputStream inputStream;
        try {
            inputStream = requestData.getInputStream();
            // Fall back to the file named by "target" when no body stream is present
            if (inputStream == null) {
                String target = (String) requestData.getParameters().get("target");
                inputStream = new FileInputStream(target);
            }
            // try-with-resources closes the body stream or the opened file after parsing, even
            // when parseFrom throws.
            try (InputStream body = inputStream) {
                device = IMBDeviceOuterClass.IMBDevice.parseFrom(body);
            }
            // edit takes priority: when it is true, merge is ignored and updateData runs.
            rst = edit ? updateData(device) : insertData(device, merge);
        } catch (IOException e) {
            e.printStackTrace();
            // a missing file or a broken body comes back as one failed result, not as no data
            InsertResult failed = new InsertResult();
            failed.setValue("failed");
            failed.setException(e.getMessage());
            rst.add(failed);
        }

        return FastTransJson.toJson(rst);
    }

    protected abstract List<InsertResult> insertData(IMBDeviceOuterClass.IMBDevice device, boolean isMerge);

    protected abstract List<InsertResult> updateData(IMBDeviceOuterClass.IMBDevice device);

    public byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies in 4096-byte chunks until read returns -1; the stream is left open for the
        // caller.
        byte[] buffer = new byte[1024 * 4];
        int n;
        while (-1 != (n = in.read(buffer))) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
