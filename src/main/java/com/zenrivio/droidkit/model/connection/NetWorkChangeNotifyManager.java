/*
 * One shared instance keeps the observers in attach order and calls each of them on the notifying
 * thread. The copy-on-write list lets observers attach or detach during notifyChanged without
 * ConcurrentModificationException, because that pass keeps its snapshot. attach skips null and an
 * observer already present, compared by identity since InternetObserver keeps Object's equals.
 */
package com.zenrivio.droidkit.model.connection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands network changes to the attached observers.
 */
public class NetWorkChangeNotifyManager {
    private static final NetWorkChangeNotifyManager INSTANCE = new NetWorkChangeNotifyManager();
    private final List<InternetObserver> observers = new CopyOnWriteArrayList<>();

    public static NetWorkChangeNotifyManager getInstance() {
        return INSTANCE;
    }

    public void attach(InternetObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void detach(InternetObserver observer) {
        observers.remove(observer);
    }

    public void notifyChanged(AndroidInternetInfo androidInternetInfo) {
        for (InternetObserver observer : observers) {
            observer.onChanged(androidInternetInfo);
        }
    }
}
