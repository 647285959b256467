/*
 * Callbacks for the explore screen; list takes a raw List, so the compiler does not check its
 * element type.
 */
package com.zenrivio.droidkit.view.viewinterface;

import com.zenrivio.droidkit.viewmodel.expore.ExploreVM;

import java.util.List;

/**
 * A screen of category tiles, and the list of one category.
 */
public interface IExploreView {

    void showCategory(List<ExploreVM> categories);

    /**
     * The tile's count and size were filled in.
     */
    void showCountAsync(ExploreVM exploreVM);

    void list(List list);
}
