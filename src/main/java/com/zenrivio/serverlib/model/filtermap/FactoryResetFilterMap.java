/*
 * Registers seven reset routes on one factory-reset model class: a base path plus six sub-paths
 * under "/reset/". Each put adds a new ReflectClassMethod naming the class and the method to call.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class FactoryResetFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> classMethodMap) {
        // Declared without a value and assigned once per route. Every assignment is a new object,
        // so no earlier entry is changed.
        ReflectClassMethod controlModel;
        controlModel = new ReflectClassMethod();
        controlModel.setClassName("com.zenrivio.droidkit.model.clean.FactoryResetModel");
        controlModel.setMethod("reset");
        classMethodMap.put("/reset", controlModel);

        controlModel = new ReflectClassMethod();
        controlModel.setClassName("com.zenrivio.droidkit.model.clean.FactoryResetModel");
        controlModel.setMethod("newreset");
        // Lookup is an exact key match, so "/reset/new" selects "newreset" and never falls back to
        // the "/reset" entry. A path such as "/reset/other" has no entry and yields null.
        classMethodMap.put("/reset/new", controlModel);

        controlModel = new ReflectClassMethod();
        controlModel.setClassName("com.zenrivio.droidkit.model.clean.FactoryResetModel");
        controlModel.setMethod("resetstorage");
        classMethodMap.put("/reset/storage", controlModel);

        controlModel = new ReflectClassMethod();
        controlModel.setClassName("com.zenrivio.droidkit.model.clean.FactoryResetModel");
        controlModel.setMethod("resetcontact");
        classMethodMap.put("/reset/contact", controlModel);

        controlModel = new ReflectClassMethod();
        controlModel.setClassName("com.zenrivio.droidkit.model.clean.FactoryResetModel");
        controlModel.setMethod("resetcalendar");
        classMethodMap.put("/reset/calendar", controlModel);

        controlModel = new ReflectClassMethod();
        controlModel.setClassName("com.zenrivio.droidkit.model.clean.FactoryResetModel");
        controlModel.setMethod("resetcalllog");
        classMethodMap.put("/reset/calllog", controlModel);

        controlModel = new ReflectClassMethod();
        controlModel.setClassName("com.zenrivio.droidkit.model.clean.FactoryResetModel");
        // This method name is camel case, unlike its neighbours. Names are passed exactly as
        // written, so their case is part of the name.
        controlModel.setMethod("resetMessage");
        classMethodMap.put("/reset/message", controlModel);
    }
}
