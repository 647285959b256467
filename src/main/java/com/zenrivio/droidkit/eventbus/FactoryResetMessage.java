package com.zenrivio.droidkit.eventbus;

/**
 * Asks for a factory reset of the phone.
 */
public class FactoryResetMessage {
}
