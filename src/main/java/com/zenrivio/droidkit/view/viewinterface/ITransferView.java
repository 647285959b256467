/*
 * groups is untyped; HomeFragment draws it only when it is a Collection.
 */
package com.zenrivio.droidkit.view.viewinterface;

/**
 * The Home page's transfer list: the records grouped by device.
 */
public interface ITransferView {

    void showAllGroupByUser(Object groups);
}
