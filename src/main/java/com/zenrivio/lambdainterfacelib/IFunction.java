/*
 * Single-method interface a lambda can implement: maps a T to an R.
 */
package com.zenrivio.lambdainterfacelib;

public interface IFunction<T, R> {
    R apply(T t);
}
