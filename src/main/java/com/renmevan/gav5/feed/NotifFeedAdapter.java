/*
 * Binds notification items to FeedAdapter's shared row; the subclass adds nothing but the fixed
 * item type.
 */
package com.renmevan.gav5.feed;

import android.content.Context;

import com.renmevan.gav5.ejb.beans.NotifDataDTO;

import java.util.List;

/**
 * Lists notifications.
 */
public class NotifFeedAdapter extends FeedAdapter<NotifDataDTO> {

    public NotifFeedAdapter(Context context, List<NotifDataDTO> items) {
        super(context, items);
    }
}
