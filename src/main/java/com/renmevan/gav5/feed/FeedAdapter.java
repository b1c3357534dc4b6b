/*
 * Binds feed items of any FeedDataDTO subtype to one shared row layout: the heading, an optional
 * time and an optional image, each taken from the item at the requested position. The typed
 * subclasses only fix the item type.
 */
package com.renmevan.gav5.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renmevan.gav5.FeedImageView;
import com.renmevan.gav5.R;
import com.renmevan.gav5.app.AppController;
import com.renmevan.gav5.ejb.beans.FeedDataDTO;

import java.util.List;

/**
 * A row of a content feed: heading, time and image. The adapter shows the caller's own list, so
 * items added to it show after notifyDataSetChanged().
 */
public class FeedAdapter<T extends FeedDataDTO> extends ArrayAdapter<T> {

    public FeedAdapter(Context context, List<T> items) {
        super(context, R.layout.feed_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list offers none to reuse; inflating against the parent
        // without attaching gives it the list's layout params and leaves attaching to the
        // ListView.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.feed_item, parent, false);
        }
        T item = getItem(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(item.getHeading());
        TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
        timestamp.setText(item.getCreatedDate());
        // Visibility is set both ways because a recycled row may still be hidden from an earlier
        // item that had no time.
        timestamp.setVisibility(item.getCreatedDate() == null ? View.GONE : View.VISIBLE);
        FeedImageView feedImageView = (FeedImageView) convertView.findViewById(R.id.feedImage1);
        if (item.getImageURL() != null) {
            feedImageView.setErrorImageResId(R.drawable.image_error);
            feedImageView.setImageUrl(item.getImageURL(), AppController.getInstance().getImageLoader());
            feedImageView.setVisibility(View.VISIBLE);
        } else {
            // Hiding the image when the item has no URL keeps a recycled row from showing the
            // previous item's picture.
            feedImageView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
