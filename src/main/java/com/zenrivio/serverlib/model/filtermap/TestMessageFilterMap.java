package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * Maps "/message/list" to TestMessageModel's "list". This is a different key from
 * "/restore/message", which goes to RestoreModel.
 */
public class TestMessageFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> mReflectClassMap) {

        ReflectClassMethod m1 = new ReflectClassMethod();
        m1.setClassName("com.zenrivio.droidkit.model.testmessage.TestMessageModel");
        m1.setMethod("list");
        mReflectClassMap.put("/message/list", m1);

    }
}
