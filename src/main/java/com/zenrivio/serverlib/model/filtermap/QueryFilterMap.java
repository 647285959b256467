/*
 * Registers a single route, "/query", which resolves to the "query" method of the query model
 * class. This filter map is added last in RequestMapping's list.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class QueryFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> classMethodMap) {
        ReflectClassMethod queryModel = new ReflectClassMethod();
        queryModel.setClassName("com.zenrivio.droidkit.model.query.QueryModel");
        queryModel.setMethod("query");
        classMethodMap.put("/query", queryModel);
    }
}
