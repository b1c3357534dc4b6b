/*
 * Maps each server operation to the action string a request carries. The push service sends GCM's
 * string as the GenericDTO feature, and CacheRegistry keys its cache by these constants.
 */
package com.renmevan.news.prefs;

/**
 * Feature names sent to the server with each request
 */
public enum ApiEndpoint {

    GCM("gcm_update"),
    REGISTRATION("register"),
    LOGIN("login"),
    GET_HOME_DATA("load_home"),
    GET_NEWS("load_news"),
    GET_HOW_TOS("load_howtos"),
    GET_HOW_TOS_CAT("load_howtos_cat"),
    GET_NOTIFICATIONS("load_notif"),
    ASK_QUESTION("ask_question"),
    LOAD_QUESTION_DATA("load_question_data"),
    LOAD_GENERAL_CONFIG("load_general_config"),
    LOAD_CONTEST_WINNER("load_contest_winner"),
    GET_VIP_CONTENTS("load_vip_contents");

    private String actionName;

    private ApiEndpoint(String actionName) {
        this.actionName = actionName;
    }

    public String getActionName() {
        return actionName;
    }

}
