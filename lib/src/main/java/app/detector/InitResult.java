package app.detector;

import ab.InitError;

import eb.InitResponse;

/**
 * Outcome of initialize. error is set on failure; result is set only on success.
 */
public final class InitResult {
    public boolean success;
    public InitError error;
    public InitResponse result;
}
