/*
 * Forwards each change given to onChanged to the consumer set at construction.
 */
package com.zenrivio.commonsharelib;

import com.zenrivio.lambdainterfacelib.IConsumer;

/**
 * Watches one state: every change is handed to the consumer given at construction.
 */
public class CustomObserver<T> {
    private final IConsumer<T> consumer;

    public CustomObserver(IConsumer<T> consumer) {
        this.consumer = consumer;
    }

    public void onChanged(T data) {
        consumer.accept(data);
    }
}
