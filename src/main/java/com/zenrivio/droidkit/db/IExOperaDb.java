package com.zenrivio.droidkit.db;

/**
 * Marks a data kind whose rows span several tables.
 */
public interface IExOperaDb<T> {
}
