package com.zenrivio.droidkit.eventbus;

/**
 * Ends the ongoing notification (NotificationChannelService stops).
 */
public class CloseNotificationMessage {
}
