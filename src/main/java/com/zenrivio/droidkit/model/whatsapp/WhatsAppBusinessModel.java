/*
 * Reuses every route of WhatsAppModel and only swaps the package name and storage folder passed to
 * its protected constructor, so all paths and app lookups follow these two constants.
 */
package com.zenrivio.droidkit.model.whatsapp;

/**
 * The /business/ routes: WhatsAppModel for the business variant of the messaging app, with its own
 * package and its own folder on the storage (<storage>/WhatsApp Business).
 */
public class WhatsAppBusinessModel extends WhatsAppModel {
    public static final String PACKAGE = "com.fwhatsapp.w4b";
    public static final String FOLDER = "WhatsApp Business";

    public WhatsAppBusinessModel() {
        super(PACKAGE, FOLDER);
    }
}
