package com.velvaria.app.billing;

/** The outcome of a billing operation: Google Play's response code, or one of BillingHelper's own. */
public class BillingResult {

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /**
     * Only code 0 succeeds. Cancels and the helper's negative codes are all failures.
     */
    public boolean isSuccess() {
        return response == BillingHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // For example, "Setup successful. (response: 0)".
        return message + " (response: " + response + ")";
    }
}
