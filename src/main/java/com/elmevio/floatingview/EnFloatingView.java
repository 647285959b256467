/*
 * A floating mini-player built on FloatingMagnetView: it inflates the audio float window layout,
 * sends every button click to one handler, and passes playback actions to an AudioPlayProxy it
 * creates itself. Whether the window shows is held on the inner constraintLayout, not on this
 * view. showWindows makes it visible only when the proxy has a current song, then updateView fills
 * in the title, cover and play icon. Hiding paths set the layout GONE, and
 * destroyFloatWindowAndStopPlaying also stops playback, unregisters from EventBus and removes the
 * task bar entry. controlMusicPlayFloatWindow chooses between the show and hide paths.
 */
package com.elmevio.floatingview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.R;
import com.zenrivio.droidkit.cmodel.audio.CAudioModel;
import com.zenrivio.droidkit.cmodel.common.MediaThumbnail;
import com.zenrivio.droidkit.play.audio.AudioPlayProxy;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.droidkit.view.play.PlayAudioActivity;
import com.zenrivio.droidkit.viewmodel.manager.AudioViewData;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class EnFloatingView extends FloatingMagnetView implements View.OnClickListener {

    private ConstraintLayout constraintLayout;
    private ImageView iv_cover;
    private TextView tv_title;
    private ImageView iv_close;
    private ImageView iv_previous;
    private ImageView iv_next;
    private ImageView iv_pause;
    private AudioPlayProxy audioPlayProxy;

    public EnFloatingView(Context context) {
        super(context, null);
        inflate(context, R.layout.audio_float_window, this);
        audioPlayProxy = new AudioPlayProxy();
        constraintLayout = findViewById(R.id.constraint_layout);
        iv_cover = findViewById(R.id.cover);
        iv_cover.setOnClickListener(this);
        // The title id comes from androidx.media.R rather than the app's R, and the case label in
        // onClick uses the same id, so the two must change together.
        tv_title = findViewById(androidx.media.R.id.title);
        tv_title.setOnClickListener(this);
        iv_close = findViewById(R.id.close);
        iv_close.setOnClickListener(this);
        iv_previous = findViewById(R.id.previous);
        iv_previous.setOnClickListener(this);
        iv_next = findViewById(R.id.next);
        iv_next.setOnClickListener(this);
        iv_pause = findViewById(R.id.pause);
        iv_pause.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                destroyFloatWindowAndStopPlaying();
                break;
            // Title and cover share one case, so tapping either one opens the full player.
            case androidx.media.R.id.title:
            case R.id.cover:
                openPlayView();
                break;
            case R.id.previous:
                audioPlayProxy.previous();
                break;
            case R.id.next:
                audioPlayProxy.next();
                break;
            case R.id.pause:
                audioPlayProxy.playOrPause();
                break;
            default:
                break;
        }
    }

    /**
     * The title is set at once, while the cover loads asynchronously at 120x120 and falls back to
     * the music_cd image when no bitmap comes back.
     */
    public void updateView(AudioViewData audio) {
        tv_title.setText(audio.getName());
        MediaThumbnail thumbnail = new MediaThumbnail();
        CAudioModel audioModel = new CAudioModel();
        thumbnail.loadAsync(audioModel, audio.getThumbnailUrl(), 120, 120, bitmap -> {
            if (bitmap != null) {
                iv_cover.setImageBitmap(bitmap);
            } else {
                iv_cover.setImageResource(R.mipmap.music_cd);
            }
        });
        // The icon reflects the proxy's playing state at the moment updateView is called.
        changePlayIcon(audioPlayProxy.isPlaying());
    }

    private void changePlayIcon(boolean isPlaying) {
        if (isPlaying) {
            iv_pause.setImageResource(R.mipmap.music_float_playing);
        } else {
            iv_pause.setImageResource(R.mipmap.music_float_pause);
        }
    }


    /**
     * Hides the float window, stops playback and removes the task bar entry
     */
    public void destroyFloatWindowAndStopPlaying() {
        // Playback is stopped only if the window was visible, so a second call does not stop it
        // again. Unregistering and task bar removal still run on every call.
        if (constraintLayout.getVisibility() == View.VISIBLE) {
            constraintLayout.setVisibility(View.GONE);
            audioPlayProxy.stop();
        }
        // The isRegistered check keeps this from unregistering a subscriber that was never
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        audioPlayProxy.removeTaskBar();
    }

    /**
     * close FloatWindows
     */
    public void destroyFloatWindow() {
        // Unlike destroyFloatWindowAndStopPlaying, this keeps playback running and leaves the
        // EventBus registration alone.
        if (constraintLayout.getVisibility() == View.VISIBLE) {
            constraintLayout.setVisibility(View.GONE);
        }
        audioPlayProxy.removeTaskBar();
    }


    /**
     * Open play page
     */
    private void openPlayView() {
        // The float window is hidden before the full player activity opens, so the two are not
        // shown together.
        constraintLayout.setVisibility(View.GONE);
        Context context = MainApplication.getContext();
        Intent intent = new Intent(context, PlayAudioActivity.class);
        // The activity is started from the application context rather than an Activity, and
        // Android needs FLAG_ACTIVITY_NEW_TASK for that.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Any exception from the show or hide path is caught and logged with its message, not passed
     * to the caller.
     */
    public void controlMusicPlayFloatWindow(boolean isVisible, Activity topActivity) {
        try {
            if (isVisible) {
                backDesktopShow(topActivity);
            } else {
                exitDesktopHide();
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR("", "App visible or invisible:" + e.getMessage());
        }
    }

    private void exitDesktopHide() {
        if (constraintLayout.getVisibility() == View.VISIBLE) {
            constraintLayout.setVisibility(View.GONE);
        }
    }

    public void showWindows() {
        AudioViewData currentSong = audioPlayProxy.getCurrentSong();
        if (currentSong == null) {
            return;
        }
        // The song url is treated as a local file path. A url that is not an existing file, such
        // as a network address, returns here and leaves the window hidden.
        File file = new File(currentSong.getUrl());
        if (!file.exists()) {
            return;
        }
        constraintLayout.setVisibility(View.VISIBLE);
        updateView(currentSong);
    }

    /**
     * topActivity is only checked for null before showing and is not used otherwise.
     */
    private void backDesktopShow(Activity topActivity) {
        if (topActivity != null) {
            showWindows();
        }
    }

    /**
     * This only hides the window, and playback and the task bar entry are left as they are.
     */
    public void pauseWindow() {
        if (constraintLayout.getVisibility() == View.VISIBLE) {
            constraintLayout.setVisibility(View.GONE);
        }
    }
}
