/*
 * Handles the transfer cancel and retry methods and sends every other method to the base request.
 * It reads the group id and the optional task id through TransferPairModel.key. It then asks
 * TransferProgressCacheManager to cancel or retry them.
 */
package com.zenrivio.droidkit.model.transfer;

import com.zenrivio.droidkit.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

/**
 * Stops a running transfer, or starts it again: the group "groupid", or its one task "taskid"
 * (the ids an upload names in its headers), as parameters or JSON fields.
 */
public class TransferFileModel extends BaseModel {

    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        boolean cancel = Operation.transfercancel.equals(method);
        if (!cancel && !Operation.transferretry.equals(method)) {
            return super.request(requestData);
        }
        String groupId = TransferPairModel.key(requestData, "groupid");
        // Without a group id there is nothing to act on, so the answer is the 409 conflict, not a
        // 404.
        if (groupId == null) {
            return TransferPairModel.error(false);
        }
        String taskId = TransferPairModel.key(requestData, "taskid");
        TransferProgressCacheManager cache = TransferProgressCacheManager.getInstance();
        // A null taskId is passed on as it is. The cache's boolean decides the reply: true gives
        // success, false gives 404 through error(true).
        boolean known = cancel ? cache.cancel(groupId, taskId) : cache.retry(groupId, taskId);
        return known ? success() : TransferPairModel.error(true);
    }
}
