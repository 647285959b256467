/*
 * list takes an untyped result; delete only signals and carries no data.
 */
package com.zenrivio.droidkit.view.viewinterface;

/**
 * A screen listing files.
 */
public interface IFileView {

    void list(Object result);

    void delete();
}
