/*
 * Serves /query and sends any other method to branch. It reads its arguments from the JSON body
 * when that parses to a map, else from the request parameters. It passes them to QueryDb.queryAll
 * and returns the result as the JSON answer.
 */
package com.zenrivio.droidkit.model.query;

import com.zenrivio.droidkit.db.QueryDb;
import com.zenrivio.droidkit.model.common.BaseModel;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.util.Map;

/**
 * /query: rows of a content URI, as the provider's "query" gives them. uri, projections,
 * selection, selectionArgs, sortOrder (lists comma separated) come from the JSON body or else the
 * parameters.
 */
public class QueryModel extends BaseModel {

    @Override
    public ResponseData request(RequestData requestData) {
        if (Operation.query.equals(requestData.getParameters().get("method"))) {
            return query(requestData);
        }
        return branch(requestData);
    }

    public ResponseData query(RequestData requestData) {
        Map<?, ?> query = FastTransJson.fromToJson(requestData.getJson(), Map.class);
        // When the body does not parse to a map, the parameters are used whole; fields are never
        // merged from both sources.
        if (query == null) {
            query = requestData.getParameters();
        }
        ResponseData responseData = new ResponseData();
        responseData.createJson(new QueryDb().queryAll((String) query.get("uri"), split(query.get("projections")),
                (String) query.get("selection"), split(query.get("selectionArgs")), (String) query.get("sortOrder")));
        return responseData;
    }

    private static String[] split(Object list) {
        // Splits on commas without trimming: "_id, name" gives "_id" and " name". An absent value
        // gives null, which queryAll receives unchanged.
        return list != null ? list.toString().split(",") : null;
    }
}
