/*
 * One-flag event. It reads as not granted until setPermission(true) is called, because booleans
 * default to false.
 */
package com.zenrivio.droidkit.eventbus;

/**
 * Whether the contacts permission was granted when contacts were to be written.
 */
public class ContactPermission {
    private boolean permission;

    public boolean isPermission() {
        return permission;
    }

    public void setPermission(boolean permission) {
        this.permission = permission;
    }
}
