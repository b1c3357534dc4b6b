package com.renmevan.gav5.data;

/**
 * The outcome of a billing operation: a response code (0 is success) and its message.
 */
public class BillingResult {

    private int response;
    private String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
