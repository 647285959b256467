/*
 * Keeps the screen in step with AudioPlayProxy. Every resume and every button tap ends in refresh,
 * which reads the current song and sets the title, the play/pause label and the cover. refresh
 * closes the screen when no song is current. On stop, if a song is still current, a
 * MusicPlayFloatEventMessage with show set to true is posted.
 */
package com.zenrivio.droidkit.view.play;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.droidkit.R;
import com.zenrivio.droidkit.cmodel.audio.CAudioModel;
import com.zenrivio.droidkit.cmodel.common.MediaThumbnail;
import com.zenrivio.droidkit.eventbus.EventBusSendMsg;
import com.zenrivio.droidkit.eventbus.MusicPlayFloatEventMessage;
import com.zenrivio.droidkit.play.audio.AudioPlayProxy;
import com.zenrivio.droidkit.view.activity.BaseActivity;
import com.zenrivio.droidkit.viewmodel.manager.AudioViewData;

/**
 * The player screen: AudioPlayProxy's current song with its cover, previous, play/pause and next. Left
 * while a song is current, the floating player takes over on the main screen.
 */
public class PlayAudioActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Asked for the current song and play state on every refresh; the screen keeps no song of its
     * own.
     */
    private final AudioPlayProxy audioPlayProxy = new AudioPlayProxy();
    private ImageView cover;
    private TextView title;
    private Button pause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_audio);
        cover = findViewById(R.id.play_cover);
        title = findViewById(R.id.play_title);
        pause = findViewById(R.id.play_pause);
        pause.setOnClickListener(this);
        findViewById(R.id.play_previous).setOnClickListener(this);
        findViewById(R.id.play_next).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Without a current song the floating player is not asked for.
        if (audioPlayProxy.getCurrentSong() != null) {
            MusicPlayFloatEventMessage message = new MusicPlayFloatEventMessage();
            message.setShow(true);
            EventBusSendMsg.post(message);
        }
    }

    @Override
    public void onClick(View view) {
        // Any clicked view other than previous and next is the pause button, the only other view
        // with this listener.
        int id = view.getId();
        if (id == R.id.play_previous) {
            audioPlayProxy.previous();
        } else if (id == R.id.play_next) {
            audioPlayProxy.next();
        } else {
            audioPlayProxy.playOrPause();
        }
        // Refreshes after the action, so the title and label follow the new state, or the screen
        // closes if no song is left.
        refresh();
    }

    private void refresh() {
        AudioViewData song = audioPlayProxy.getCurrentSong();
        if (song == null) {
            // With no current song there is nothing to show, so the screen closes.
            finish();
            return;
        }
        title.setText(song.getName());
        // The button names the action it will take: Pause while playing, Play otherwise.
        pause.setText(audioPlayProxy.isPlaying() ? R.string.pause : R.string.play);
        // The cover loads asynchronously at 240 by 240; when no bitmap comes back, the music_cd
        // image is shown instead.
        new MediaThumbnail().loadAsync(new CAudioModel(), song.getThumbnailUrl(), 240, 240, bitmap -> {
            if (bitmap != null) {
                cover.setImageBitmap(bitmap);
            } else {
                cover.setImageResource(R.mipmap.music_cd);
            }
        });
    }
}
