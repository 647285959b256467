/*
 * Registers eight request paths in the caller's map, each naming a method of one connection model
 * class, so the router can look up by path which class and method to call by reflection. Each
 * route is a fresh ReflectClassMethod that holds a fully qualified class name and a method name,
 * stored under its path.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class ConnectionFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> classMethodMap) {
        // A new object is built for every route because put stores the reference. Setting fields
        // on one shared object would leave all eight paths pointing at the last class and method
        // set.
        ReflectClassMethod connection = new ReflectClassMethod();
        connection.setClassName("com.zenrivio.droidkit.model.connection.ConnectionModel");
        connection.setMethod("phoneconnect");
        // Keys keep the leading slash and are matched exactly on lookup, so "/phoneconnect" and
        // "phoneconnect" are different routes.
        classMethodMap.put("/phoneconnect", connection);

        connection = new ReflectClassMethod();
        connection.setClassName("com.zenrivio.droidkit.model.connection.ConnectionModel");
        connection.setMethod("disphoneconnect");
        classMethodMap.put("/disphoneconnect", connection);

        connection = new ReflectClassMethod();
        connection.setClassName("com.zenrivio.droidkit.model.connection.ConnectionModel");
        connection.setMethod("adbconnect");
        classMethodMap.put("/adbconnect", connection);

        connection = new ReflectClassMethod();
        connection.setClassName("com.zenrivio.droidkit.model.connection.ConnectionModel");
        connection.setMethod("findconnect");
        classMethodMap.put("/findconnect", connection);

        connection = new ReflectClassMethod();
        connection.setClassName("com.zenrivio.droidkit.model.connection.ConnectionModel");
        connection.setMethod("checkconnect");
        classMethodMap.put("/checkconnect", connection);

        connection = new ReflectClassMethod();
        connection.setClassName("com.zenrivio.droidkit.model.connection.ConnectionModel");
        connection.setMethod("checkonline");
        classMethodMap.put("/checkonline", connection);

        connection = new ReflectClassMethod();
        connection.setClassName("com.zenrivio.droidkit.model.connection.ConnectionModel");
        connection.setMethod("adddevice");
        classMethodMap.put("/adddevice", connection);

        connection = new ReflectClassMethod();
        connection.setClassName("com.zenrivio.droidkit.model.connection.ConnectionModel");
        connection.setMethod("trustdevice");
        classMethodMap.put("/trustdevice", connection);
    }
}
