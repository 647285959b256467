/*
 * Immutable event whose flag is fixed by the constructor, so each change of mode needs a new
 * message.
 */
package com.zenrivio.droidkit.eventbus;

/**
 * Entering (true) or leaving (false) the phone-to-phone mode of the Home page.
 */
public class PhoneToPhoneMode {
    private final boolean exits;

    public PhoneToPhoneMode(boolean exits) {
        this.exits = exits;
    }

    public boolean isExits() {
        return exits;
    }
}
