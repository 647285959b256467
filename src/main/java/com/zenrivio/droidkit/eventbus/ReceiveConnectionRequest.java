package com.zenrivio.droidkit.eventbus;

/**
 * Tells that a connect request was received.
 */
public class ReceiveConnectionRequest {
}
