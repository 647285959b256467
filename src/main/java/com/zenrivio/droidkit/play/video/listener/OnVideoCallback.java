/*
 * Declares the callbacks a video player reports through: MediaPlayer prepare, completion,
 * buffering percent, size change and error events, plus loading and state changes.
 */
package com.zenrivio.droidkit.play.video.listener;

import android.media.MediaPlayer;

public interface OnVideoCallback {
    void onPrepared(MediaPlayer mediaPlayer);

    void onCompletion(MediaPlayer mediaPlayer);

    void onBufferingUpdate(MediaPlayer mediaPlayer, int percent);

    void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height);

    void onError(MediaPlayer mediaPlayer, int what, int extra);

    void onLoadingChanged(boolean isLoading);

    void onStateChanged(int state);

}
