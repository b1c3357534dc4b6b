package com.renmevan.gav5.ejb.beans;

/**
 * A question asked by the user. status holds a QuestionStatus value; an answered question carries
 * the amount and the in-app SKU that claim its answer.
 */
public class QuestionsDTO {

    private long id;
    private String question;
    private String answer;
    private int status;
    private String amount;
    private String inAppSKU;

    public long getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public int getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }

    public String getInAppSKU() {
        return inAppSKU;
    }
}
