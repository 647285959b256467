/*
 * Declares the control events a video view raises: start, full screen, retry with a code, and
 * back.
 */
package com.zenrivio.droidkit.play.video.listener;

public interface OnVideoControlListener {
    void onStartPlay();

    void onFullScreen();

    void onRetry(int code);

    void onBack();
}
