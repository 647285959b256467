/*
 * Registers one route, "/message/list", pointing at the list method of TestMessageModel. It does
 * not collide with "/restore/message", which maps to RestoreModel.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class TestMessageFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> mReflectClassMap) {

        ReflectClassMethod testMessageModel = new ReflectClassMethod();
        testMessageModel.setClassName("com.zenrivio.droidkit.model.testmessage.TestMessageModel");
        testMessageModel.setMethod("list");
        mReflectClassMap.put("/message/list", testMessageModel);

    }
}
