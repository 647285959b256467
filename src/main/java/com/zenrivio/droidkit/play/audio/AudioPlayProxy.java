/*
 * The static state makes every AudioPlayProxy share one MediaPlayer, one playlist and one current
 * index. Every song change goes through move. It wraps the index around the playlist, releases the
 * old player, then prepares and starts the new song synchronously, all under the playlist lock.
 * Each change, and each pause or resume, then posts a floating-player event.
 */
package com.zenrivio.droidkit.play.audio;

import android.media.MediaPlayer;

import com.zenrivio.droidkit.eventbus.EventBusSendMsg;
import com.zenrivio.droidkit.eventbus.MusicPlayFloatEventMessage;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.droidkit.viewmodel.manager.AudioViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's audio player. Every instance drives the one player and playlist; a song that ends is
 * followed by the next. A change of song or of pause refreshes the floating player when it shows.
 */
public class AudioPlayProxy {
    /**
     * Also serves as the lock guarding the current index, the replacement of the player and
     * changes to the list.
     */
    private static final List<AudioViewData> PLAYLIST = new ArrayList<>();
    private static MediaPlayer player;
    /**
     * -1 means no song is current, and move treats it as 0.
     */
    private static int current = -1;

    /**
     * Plays playlist's song index, the playlist replacing the one before.
     */
    public void play(List<AudioViewData> playlist, int index) {
        synchronized (PLAYLIST) {
            PLAYLIST.clear();
            PLAYLIST.addAll(playlist);
            // move(0) with this index plays that exact song. An index beyond the end wraps around,
            // so index 5 of 3 songs plays position 2.
            current = index;
            move(0);
        }
    }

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

    public void playOrPause() {
        if (player == null) {
            // With no player, on first use or after stop, this plays the current song, or the
            // first song when current is -1.
            move(0);
            return;
        } else if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        changed();
    }

    /**
     * Ends playback; no song is current any more.
     */
    public void stop() {
        synchronized (PLAYLIST) {
            release();
            current = -1;
        }
    }

    /**
     * Playback shows no notification of its own, so there is none to remove.
     */
    public void removeTaskBar() {
    }

    private static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void move(int step) {
        synchronized (PLAYLIST) {
            if (PLAYLIST.isEmpty()) {
                return;
            }
            // The index wraps both ways. With 3 songs, previous from 0 gives 2 and next from 2
            // gives 0.
            current = Math.floorMod(Math.max(current, 0) + step, PLAYLIST.size());
            // The old player is released before the new one is created, so two songs never play at
            // once.
            release();
            try {
                player = new MediaPlayer();
                player.setDataSource(PLAYLIST.get(current).getUrl());
                // The end of each song moves to the next one, looping round the whole list.
                player.setOnCompletionListener(mp -> next());
                player.prepare();
                player.start();
            } catch (Exception e) {
                // A song that fails is only logged, and current still points at it.
                LogMessagerUtil.error(getClass(), "play failed: " + e.getMessage());
            }
        }
        // The event is posted outside the lock, and it is posted after a failure too.
        changed();
    }

    private static void changed() {
        MusicPlayFloatEventMessage message = new MusicPlayFloatEventMessage();
        message.setExistShow(true);
        message.setShow(true);
        EventBusSendMsg.post(message);
    }
}
