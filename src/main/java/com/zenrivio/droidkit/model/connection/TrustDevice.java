/*
 * Ids live only in this instance's in-memory set, so trust is lost with the instance. trust adds
 * on true and removes on false, and both methods share one lock.
 */
package com.zenrivio.droidkit.model.connection;

import java.util.HashSet;
import java.util.Set;

/**
 * The trusted peer(s) of this device, by service id: the user's answers to the trust dialog.
 */
public class TrustDevice {
    private final Set<String> serviceIds = new HashSet<>();

    public synchronized void trust(String serviceId, boolean trusted) {
        if (trusted) {
            serviceIds.add(serviceId);
        } else {
            serviceIds.remove(serviceId);
        }
    }

    public synchronized boolean isTrusted(String serviceId) {
        return serviceIds.contains(serviceId);
    }
}
