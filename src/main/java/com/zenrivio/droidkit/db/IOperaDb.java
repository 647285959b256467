/*
 * The contract each per-kind data class fulfils: read all or a page, find one, insert, update or
 * delete one, erase all, and count.
 */
package com.zenrivio.droidkit.db;

import java.util.List;

/**
 * Queries and changes one kind of the device's data.
 */
public interface IOperaDb<T> {
    boolean erase();

    List<T> queryAll();

    List<T> pageQuery(String start, String count, String extra);

    T query(String selection, String value);

    boolean delete(String id);

    boolean insert(T t);

    /**
     * [0] the number of items, [1] their total size.
     */
    long[] getCount();

    boolean update(T t);
}
