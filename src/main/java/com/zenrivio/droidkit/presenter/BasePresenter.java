package com.zenrivio.droidkit.presenter;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Holds the view weakly, so the presenter never keeps it from being collected.
 */
public abstract class BasePresenter<T> {

    public Reference<T> mViewRef;

    public void attachView(T view) {
        mViewRef = new WeakReference<T>(view);
    }
    /**
     * Null when no view is attached, after detachView, or once the view was collected.
     */
    public T getView(){
        if (null != mViewRef) {
            return mViewRef.get();
        }
        return null;
    }

    public void detachView() {
        if (null != mViewRef) {
            mViewRef.clear();
            mViewRef = null;
        }
    }
}
