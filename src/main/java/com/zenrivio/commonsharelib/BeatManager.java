/*
 * Runs one heartbeat at a time on a single daemon thread: start replaces any earlier task, and
 * every period the task either sends a beat or, after the timeout without an answer, stops itself,
 * runs the loss callback and tells the beat observer. beat() is called from other threads and only
 * moves lastBeat forward.
 */
package com.zenrivio.commonsharelib;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Heartbeat bookkeeping of the phone's client link: while started, a beat is sent every period
 * and each answer is noted; when no answer came for the timeout, the link is lost: the loss is
 * handed on and the observer told.
 */
public class BeatManager {
    public static final long PERIOD_MILLIS = 2000;
    public static final long TIMEOUT_MILLIS = 6000;
    private static final BeatManager INSTANCE = new BeatManager();
    /**
     * A single thread runs the task serially; as a daemon it does not keep the JVM alive.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "beat");
        thread.setDaemon(true);
        return thread;
    });
    private volatile CustomObserver beatObserver;
    private volatile long lastBeat;
    /**
     * Guarded by the lock of start and stop.
     */
    private ScheduledFuture<?> task;

    public static BeatManager getInstance() {
        return INSTANCE;
    }

    /**
     * null stops the notifications.
     */
    public void setBeatObserver(CustomObserver beatObserver) {
        this.beatObserver = beatObserver;
    }

    /**
     * sendBeat runs every period; onLost once when the answers stop, before the observer is told.
     */
    public synchronized void start(Runnable sendBeat, Runnable onLost) {
        stop();
        // Counting starts now, so a previous link's answers do not count for this one.
        lastBeat = System.currentTimeMillis();
        task = timer.scheduleWithFixedDelay(() -> {
            // With a last answer at t, the checks at t+2, t+4 and t+6 s still send (6000 <= 6000);
            // the one at t+8 s finds the loss, so a loss shows 6 to 8 s after the last answer.
            if (System.currentTimeMillis() - lastBeat <= TIMEOUT_MILLIS) {
                try {
                    sendBeat.run();
                } catch (RuntimeException e) {
                    // not sent: the answers stop and the loss shows
                }
                return;
            }
            // cancel(false) does not interrupt this running task, so the lines below still run.
            stop();
            onLost.run();
            CustomObserver observer = beatObserver;
            if (observer != null) {
                observer.onChanged(null);
            }
        }, PERIOD_MILLIS, PERIOD_MILLIS, TimeUnit.MILLISECONDS);
    }

    /**
     * The other side answered.
     */
    public void beat() {
        // Volatile, so the timer thread sees answers noted on other threads.
        lastBeat = System.currentTimeMillis();
    }

    public synchronized void stop() {
        if (task != null) {
            task.cancel(false);
            task = null;
        }
    }
}
