/*
 * Registers a single route, "/deviceinfo", which the router resolves through a new
 * ReflectClassMethod to the "list" method of the device model class.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class DeviceFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> classMethodMap) {

        ReflectClassMethod devicemodel = new ReflectClassMethod();
        devicemodel.setClassName("com.zenrivio.droidkit.model.device.DeviceModel");
        devicemodel.setMethod("list");
        classMethodMap.put("/deviceinfo", devicemodel);
    }
}
