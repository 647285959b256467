/*
 * Implements OnVideoControlListener with empty bodies, so every control event it receives is
 * ignored.
 */
package com.zenrivio.droidkit.play.video.listener;

public class OnJsVideoControlListener implements OnVideoControlListener {
    @Override
    public void onStartPlay() {

    }

    @Override
    public void onFullScreen() {

    }

    @Override
    public void onRetry(int flag) {

    }

    @Override
    public void onBack() {
    }
}
