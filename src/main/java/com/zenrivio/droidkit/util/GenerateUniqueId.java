/*
 * Produces a fresh random (version 4) UUID string: 36 characters with hyphens.
 */
package com.zenrivio.droidkit.util;

import java.util.UUID;

public class GenerateUniqueId {

    public static String getGuid() {
        return UUID.randomUUID().toString();
    }
}
