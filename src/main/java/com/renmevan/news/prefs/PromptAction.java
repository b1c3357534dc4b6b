/*
 * Ties each prompt choice to a fixed int code: 0 for none, 1 for a review request, 2 for a sharing
 * request.
 */
package com.renmevan.news.prefs;

public enum PromptAction {

    NO_ACTION(0),
    ASK_FOR_REVIEW(1),
    ASK_FOR_SHARING(2);

    private int value;

    private PromptAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
