/*
 * Gives each question state an int code: 0 for pending, 2 for answered.
 */
package com.renmevan.news.prefs;

public enum QuestionStatus {

	PENDING(0),
	ANSWERED(2);

    private int value;
    
	private QuestionStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
}
