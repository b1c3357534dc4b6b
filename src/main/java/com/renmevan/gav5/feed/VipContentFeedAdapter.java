/*
 * Binds VIP content items to FeedAdapter's shared row; the subclass adds nothing but the fixed
 * item type.
 */
package com.renmevan.gav5.feed;

import android.content.Context;

import com.renmevan.gav5.ejb.beans.VIPContentFeedDTO;

import java.util.List;

/**
 * Lists VIP contents.
 */
public class VipContentFeedAdapter extends FeedAdapter<VIPContentFeedDTO> {

    public VipContentFeedAdapter(Context context, List<VIPContentFeedDTO> items) {
        super(context, items);
    }
}
