/*
 * Two helpers that run caller code on RxJava's io scheduler. The second one brings a non-null
 * result back to the main thread through a scheduler backed by a Handler.
 */
package com.zenrivio.droidkit.rx;

import android.os.Handler;
import android.os.Looper;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IFunction;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Runs work off the main thread. T only documents the caller's parameter type.
 */
public class RxJavaUtil<T> {
    /**
     * Each task is posted to the main Looper's Handler, so the results run on the UI thread.
     */
    private static final Scheduler MAIN = Schedulers.from(new Handler(Looper.getMainLooper())::post);

    /**
     * work gets param on a background thread.
     */
    public void syncRun(Object param, IConsumer<Object> work) {
        // param must not be null, because Observable.just rejects null. Errors thrown by work are
        // printed, not rethrown.
        Observable.just(param).observeOn(Schedulers.io()).subscribe(work::accept, Throwable::printStackTrace);
    }

    /**
     * fn maps param on a background thread; a non-null result goes to onResult on the main thread.
     */
    public void syncRun(Object param, IFunction<Object, Object> fn, IConsumer<Object> onResult) {
        // Maybe.fromCallable completes empty on a null result, so onResult is skipped. An
        // exception thrown by fn is printed.
        Observable.just(param).observeOn(Schedulers.io()).flatMapMaybe(p -> Maybe.fromCallable(() -> fn.apply(p))).observeOn(MAIN)
                .subscribe(onResult::accept, Throwable::printStackTrace);
    }
}
