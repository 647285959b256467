/*
 * Helpers shared by the Robolectric screen tests: idleUntil pumps the main looper and real time
 * together until a condition holds, and texts flattens a view tree into the strings its text views
 * show.
 */
package com.zenrivio.droidkit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the screen tests share: waiting on the main looper, and the texts a view shows.
 */
final class Screen {

    /** Turns the main looper for up to 10 s until condition holds; fails if it never does. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the looper clock 20 ms and also sleeps 20 ms of real time so
        // background threads can deliver; 500 rounds give about 10 s.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Depth first in child order: a TextView, buttons included since they extend it, adds its
     * text; other non-group views add nothing.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
