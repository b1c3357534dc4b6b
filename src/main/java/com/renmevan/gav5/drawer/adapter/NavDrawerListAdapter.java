/*
 * Turns a list of NavDrawerItem objects into drawer rows. Each row is one TextView that shows the
 * item's title with its icon drawn at the left.
 */
package com.renmevan.gav5.drawer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renmevan.gav5.drawer.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * Drawer rows: each entry's icon beside its title.
 */
public class NavDrawerListAdapter extends ArrayAdapter<NavDrawerItem> {

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        // This platform layout is a single TextView that shows the activated state, so the
        // selected row stays highlighted.
        super(context, android.R.layout.simple_list_item_activated_1, navDrawerItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on the layout's root being a TextView. super reuses convertView when one
        // is passed in.
        TextView row = (TextView) super.getView(position, convertView, parent);
        NavDrawerItem item = getItem(position);
        row.setText(item.getTitle());
        // The icon is given as a resource id; the zeros leave the other three sides empty.
        row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
        row.setCompoundDrawablePadding(16);
        return row;
    }
}
