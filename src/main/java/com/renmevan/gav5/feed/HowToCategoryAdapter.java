/*
 * Binds how-to category items to FeedAdapter's shared row; the subclass adds nothing but the fixed
 * item type.
 */
package com.renmevan.gav5.feed;

import android.content.Context;

import com.renmevan.gav5.ejb.beans.HowTosCategoryFeedDTO;

import java.util.List;

/**
 * Lists how-to categories.
 */
public class HowToCategoryAdapter extends FeedAdapter<HowTosCategoryFeedDTO> {

    public HowToCategoryAdapter(Context context, List<HowTosCategoryFeedDTO> items) {
        super(context, items);
    }
}
