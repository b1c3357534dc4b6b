package com.renmevan.gav5.drawer.model;

/**
 * A drawer entry: its title and the resource id of its icon.
 */
public class NavDrawerItem {

    private String title;
    private int icon;

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
