package com.zenrivio.droidkit.view.viewinterface;

/**
 * A screen browsing a kind of media: its albums, then an album's items.
 */
public interface IMediaView {

    /**
     * result: the albums, a collection of BucketResponseData.
     */
    void albumList(Object result);

    /**
     * result: a page of the model's items.
     */
    void list(Object result);

    /**
     * An item or album was deleted.
     */
    void delete();
}
