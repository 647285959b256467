/*
 * Stand-in for RxPermissions' Permission (served only from JitPack, not reached here): the result
 * of one request.
 */
package com.tbruyelle.rxpermissions3;

/**
 * This Permission has no equals, hashCode or toString, unlike RxPermissions' Permission, which
 * defines them.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
