package com.renmevan.gav5.ejb.beans;

/**
 * A how-to category: its id selects the how-tos, its heading names it.
 */
public class HowTosCategoryFeedDTO extends FeedDataDTO {
}
