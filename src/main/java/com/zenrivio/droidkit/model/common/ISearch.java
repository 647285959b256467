/*
 * Both methods return nothing; results arrive only through the given consumer, typed as Object, so
 * each implementation defines the result class and callers must cast.
 */
package com.zenrivio.droidkit.model.common;

import com.zenrivio.droidkit.model.airmedia.SearchDetailRequestData;
import com.zenrivio.droidkit.model.airmedia.SearchRequestData;
import com.zenrivio.lambdainterfacelib.IConsumer;

/**
 * A media search service: items for a keyword, and the downloads of an item. Results come on the main thread,
 * null when the call failed.
 */
public interface ISearch {

    void search(SearchRequestData searchRequestData, IConsumer<Object> iConsumer);

    void searchDetail(SearchDetailRequestData searchDetailRequestData, IConsumer<Object> iConsumer);
}
