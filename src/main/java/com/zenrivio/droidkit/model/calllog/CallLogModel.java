/*
 * request handles insert itself, since branch has no insert case, and sends the other methods to
 * branch, which reaches the overridden list, delete and erase; all of them use the one
 * CallLogOperaDb held per model instance.
 */
package com.zenrivio.droidkit.model.calllog;

import com.zenrivio.droidkit.bean.CallLogBean;
import com.zenrivio.droidkit.db.CallLogOperaDb;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.PageRequestData;
import com.zenrivio.protocol.request.calllog.CalllogInsertRequestData;
import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.util.List;

/**
 * The call log routes. Bodies: list {start, count}; delete a JSON list of entry ids; insert a JSON
 * list of CalllogInsertRequestData (an entry already there is not added again).
 */
public class CallLogModel extends BaseModel {
    private final CallLogOperaDb callLogOperaDb = new CallLogOperaDb();

    @Override
    public ResponseData request(RequestData requestData) {
        if (Operation.insert.equals(requestData.getParameters().get("method"))) {
            List<CalllogInsertRequestData> entries = FastTransJson.fromToListJson(requestData.getJson(), CalllogInsertRequestData.class);
            if (entries == null || entries.isEmpty()) {
                return notFound();
            }
            for (CalllogInsertRequestData entry : entries) {
                // The result of insertMerge is not checked, so any non-empty list answers success;
                // only a missing or empty list answers 404.
                callLogOperaDb.insertMerge(entry, true);
            }
            return success();
        }
        return branch(requestData);
    }

    @Override
    public ResponseData list(RequestData requestData) {
        PageRequestData page = PageRequestData.from(requestData.getJson());
        // No id filter is passed, so paging runs over the whole call log; the next start comes
        // from page.next and this page's size.
        List<CallLogBean> calls = callLogOperaDb.pageQuery(page.getStart(), page.getCount(), null);
        ResponseListData<CallLogBean> listData = new ResponseListData<>();
        listData.setDataList(calls);
        listData.setStart(page.next(calls.size()));
        ResponseData responseData = new ResponseData();
        responseData.createJson(FastTransJson.toJson(listData));
        return responseData;
    }

    @Override
    public ResponseData delete(RequestData requestData) {
        List<String> ids = FastTransJson.fromToListJson(requestData.getJson(), String.class);
        boolean deleted = false;
        if (ids != null) {
            for (String id : ids) {
                // |= lets every id be tried; one deleted entry is enough for success, and a null
                // or empty list answers 404.
                deleted |= callLogOperaDb.delete(id);
            }
        }
        return deleted ? success() : notFound();
    }

    @Override
    public ResponseData erase(RequestData requestData) {
        callLogOperaDb.erase();
        return success();
    }
}
