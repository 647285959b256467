/*
 * Adds two entries that map paths to the app-control model, using Operation constants for the
 * method names. Each path gets its own ReflectClassMethod object.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * Both routes go to AppControlModel. Each method name equals its path without the leading slash.
 */
public class AppControlFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> dict) {
        ReflectClassMethod openappinfo=new ReflectClassMethod();
        openappinfo.setClassName("com.zenrivio.droidkit.model.appcontrol.AppControlModel");
        openappinfo.setMethod(Operation.openappinfo);
        dict.put("/openappinfo",openappinfo);

        // A second object is required because the map keeps references; reusing openappinfo would
        // point "/openappinfo" at applist as well.
        ReflectClassMethod applist=new ReflectClassMethod();
        applist.setClassName("com.zenrivio.droidkit.model.appcontrol.AppControlModel");
        applist.setMethod(Operation.applist);
        dict.put("/applist",applist);
    }
}
