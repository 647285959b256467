/*
 * Single-method interface, so a lambda can implement it: takes a T and returns nothing.
 */
package com.zenrivio.lambdainterfacelib;

public interface IConsumer<T> {
    void accept(T t);
}
