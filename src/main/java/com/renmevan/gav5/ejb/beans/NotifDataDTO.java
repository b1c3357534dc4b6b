package com.renmevan.gav5.ejb.beans;

/**
 * A general notification as listed on the notifications screen.
 */
public class NotifDataDTO extends FeedDataDTO {
}
