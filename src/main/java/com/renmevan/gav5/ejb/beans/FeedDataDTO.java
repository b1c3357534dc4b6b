package com.renmevan.gav5.ejb.beans;

/**
 * One item of a content feed as the server sends it. The server fills the fields; the app only
 * sets the page it asks for.
 */
public class FeedDataDTO {

    private long id;
    private String heading;
    private String desc;
    private String createdDate;
    private String imageURL;
    private String contentURL;
    private long totalViews;
    /**
     * "t" shows the extra button on the expanded screen.
     */
    private String showButton;
    private String buttonText;
    private String buttonLink;
    private String backupButtonLink;
    private boolean disableAds;
    private int pageNo;

    public long getId() {
        return id;
    }

    public String getHeading() {
        return heading;
    }

    public String getDesc() {
        return desc;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getContentURL() {
        return contentURL;
    }

    public long getTotalViews() {
        return totalViews;
    }

    public String getShowButton() {
        return showButton;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getButtonLink() {
        return buttonLink;
    }

    public String getBackupButtonLink() {
        return backupButtonLink;
    }

    public boolean isDisableAds() {
        return disableAds;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }
}
