package com.zenrivio.droidkit.eventbus;

/**
 * Opens the page the app can be downloaded from.
 */
public class ShareApp {
    private String downloadUri;

    public String getDownloadUri() {
        return downloadUri;
    }

    public void setDownloadUri(String downloadUri) {
        this.downloadUri = downloadUri;
    }
}
