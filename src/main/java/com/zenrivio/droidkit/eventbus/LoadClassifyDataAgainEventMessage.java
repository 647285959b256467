package com.zenrivio.droidkit.eventbus;

/**
 * Asks the Explore page to count its categories again.
 */
public class LoadClassifyDataAgainEventMessage {
}
