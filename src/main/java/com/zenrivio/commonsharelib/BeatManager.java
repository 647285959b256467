package com.zenrivio.commonsharelib;

/**
 * Heartbeat bookkeeping of the phone's client link; the observer is told when the beat is lost.
 */
public class BeatManager {
    private static final BeatManager INSTANCE = new BeatManager();
    private volatile CustomObserver beatOberver;

    public static BeatManager getInstance() {
        return INSTANCE;
    }

    /**
     * null stops the notifications.
     */
    public void setBeatOberver(CustomObserver beatOberver) {
        this.beatOberver = beatOberver;
    }
}
