/*
 * Binds news items to FeedAdapter's shared row; the subclass adds nothing but the fixed item type.
 */
package com.renmevan.gav5.feed;

import android.content.Context;

import com.renmevan.gav5.ejb.beans.NewsFeedDataDTO;

import java.util.List;

/**
 * Lists news items.
 */
public class NewsFeedAdapter extends FeedAdapter<NewsFeedDataDTO> {

    public NewsFeedAdapter(Context context, List<NewsFeedDataDTO> items) {
        super(context, items);
    }
}
