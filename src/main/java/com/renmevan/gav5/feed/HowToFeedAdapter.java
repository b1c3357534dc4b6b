/*
 * Binds how-to items to FeedAdapter's shared row; the subclass adds nothing but the fixed item
 * type.
 */
package com.renmevan.gav5.feed;

import android.content.Context;

import com.renmevan.gav5.ejb.beans.HowToFeedDataDTO;

import java.util.List;

/**
 * Lists how-tos.
 */
public class HowToFeedAdapter extends FeedAdapter<HowToFeedDataDTO> {

    public HowToFeedAdapter(Context context, List<HowToFeedDataDTO> items) {
        super(context, items);
    }
}
