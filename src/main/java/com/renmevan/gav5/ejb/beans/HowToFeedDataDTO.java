package com.renmevan.gav5.ejb.beans;

/**
 * A how-to of one category. actionStatus holds a PromptAction value.
 */
public class HowToFeedDataDTO extends FeedDataDTO {

    private int actionStatus;
    private long categoryId;

    public int getActionStatus() {
        return actionStatus;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }
}
