/*
 * Adds no members, so a news entry holds only what FeedDataDTO defines.
 */
package com.renmevan.gav5.ejb.beans;

public class NewsFeedDataDTO extends FeedDataDTO {

    public NewsFeedDataDTO() {
	}
}
