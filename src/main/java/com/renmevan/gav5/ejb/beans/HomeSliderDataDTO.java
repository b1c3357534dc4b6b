package com.renmevan.gav5.ejb.beans;

/**
 * A featured item of the home slider. Its backup link comes under its own name.
 */
public class HomeSliderDataDTO extends FeedDataDTO {

    private String buttonBackupLink;

    public String getButtonBackupLink() {
        return buttonBackupLink;
    }
}
