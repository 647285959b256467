/*
 * Posts any object to greenrobot's default EventBus, reaching its registered subscribers.
 */
package com.zenrivio.droidkit.eventbus;

import org.greenrobot.eventbus.EventBus;

public class EventBusSendMsg {

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
