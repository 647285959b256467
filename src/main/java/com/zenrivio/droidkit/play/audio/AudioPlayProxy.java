package com.zenrivio.droidkit.play.audio;

import android.media.MediaPlayer;

import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.droidkit.viewmodel.manager.AudioViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's audio player. Every instance drives the one player and playlist; filling the playlist
 * comes with the player screen.
 */
public class AudioPlayProxy {
    private static final List<AudioViewData> PLAYLIST = new ArrayList<>();
    private static MediaPlayer player;
    private static int current = -1;

    public AudioViewData getCurrentSong() {
        synchronized (PLAYLIST) {
            return current >= 0 && current < PLAYLIST.size() ? PLAYLIST.get(current) : null;
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void previous() {
        move(-1);
    }

    public void next() {
        move(1);
    }

    public void playOrpause() {
        if (player == null) {
            move(0);
        } else if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Playback shows no notification of its own, so there is none to remove.
     */
    public void removeTaskBar() {
    }

    private void move(int step) {
        synchronized (PLAYLIST) {
            if (PLAYLIST.isEmpty()) {
                return;
            }
            current = Math.floorMod(current + step, PLAYLIST.size());
            stop();
            try {
                player = new MediaPlayer();
                player.setDataSource(PLAYLIST.get(current).getUrl());
                player.prepare();
                player.start();
            } catch (Exception e) {
                LogMessagerUtil.error(getClass(), "play failed: " + e.getMessage());
            }
        }
    }
}
