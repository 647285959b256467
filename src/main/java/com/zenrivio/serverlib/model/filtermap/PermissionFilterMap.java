/*
 * Registers three permission routes on one permission model class, each as a new
 * ReflectClassMethod stored under its path.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class PermissionFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> classMethodMap) {
        ReflectClassMethod permissionModel = new ReflectClassMethod();
        permissionModel.setClassName("com.zenrivio.droidkit.model.permission.PermissionModel");
        permissionModel.setMethod("checkpermission");
        classMethodMap.put("/checkpermission", permissionModel);

        permissionModel = new ReflectClassMethod();
        permissionModel.setClassName("com.zenrivio.droidkit.model.permission.PermissionModel");
        permissionModel.setMethod("permissionSettings");
        // The path is all lowercase while the method name "permissionSettings" is camel case. Only
        // the key is compared on lookup, so a request for "/permissionSettings" finds nothing.
        classMethodMap.put("/permissionsettings", permissionModel);

        permissionModel = new ReflectClassMethod();
        permissionModel.setClassName("com.zenrivio.droidkit.model.permission.PermissionModel");
        permissionModel.setMethod("checksecondarysdcardsettings");
        classMethodMap.put("/checksecondarysdcardsettings", permissionModel);
    }
}
