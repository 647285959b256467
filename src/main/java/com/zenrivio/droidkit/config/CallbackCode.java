/*
 * Holds one shared integer constant, CAMERACODE, equal to 1.
 */
package com.zenrivio.droidkit.config;

public class CallbackCode {

    public static final int CAMERACODE = 1;
}
