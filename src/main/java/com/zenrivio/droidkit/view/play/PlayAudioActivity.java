package com.zenrivio.droidkit.view.play;

import android.app.Activity;

/**
 * The player screen for AudioPlayProxy's current song; its views come with the player.
 */
public class PlayAudioActivity extends Activity {
}
