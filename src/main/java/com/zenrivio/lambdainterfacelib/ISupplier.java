/*
 * Single-method interface a lambda can implement: takes nothing and returns a T.
 */
package com.zenrivio.lambdainterfacelib;

public interface ISupplier<T> {
    T get();
}
