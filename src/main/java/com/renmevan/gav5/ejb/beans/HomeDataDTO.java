/*
 * Carries the home-page payload through plain getters and setters: slider entries, news and how-to
 * feed lists, and an online-user count.
 */
package com.renmevan.gav5.ejb.beans;

import java.util.List;

/**
 * Class containing all required data needed to be processed/results for content in Home page
 */
public class HomeDataDTO {

    /**
     * The setters store the list reference they are given. Each list stays null until its setter
     * is called.
     */
    private List<HomeSliderDataDTO> homeSliderDataDTO;

    private List<NewsFeedDataDTO> newsFeedDataDTOs;

    private List<HowToFeedDataDTO> howToFeedDataDTOs;

    /**
     * This count is 0 when setTotalOnlineUsers is never called.
     */
    private long totalOnlineUsers;

    public List<HomeSliderDataDTO> getHomeSliderDataDTO() {
        return homeSliderDataDTO;
    }

    public void setHomeSliderDataDTO(List<HomeSliderDataDTO> homeSliderDataDTO) {
        this.homeSliderDataDTO = homeSliderDataDTO;
    }

    public List<NewsFeedDataDTO> getNewsFeedDataDTOs() {
        return newsFeedDataDTOs;
    }

    public void setNewsFeedDataDTOs(List<NewsFeedDataDTO> newsFeedDataDTOs) {
        this.newsFeedDataDTOs = newsFeedDataDTOs;
    }

    public List<HowToFeedDataDTO> getHowToFeedDataDTOs() {
        return howToFeedDataDTOs;
    }

    public void setHowToFeedDataDTOs(List<HowToFeedDataDTO> howToFeedDataDTOs) {
        this.howToFeedDataDTOs = howToFeedDataDTOs;
    }

    public long getTotalOnlineUsers() {
        return totalOnlineUsers;
    }

    public void setTotalOnlineUsers(long totalOnlineUsers) {
        this.totalOnlineUsers = totalOnlineUsers;
    }
}
