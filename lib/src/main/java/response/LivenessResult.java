/*
 * Bundles the tag, transaction id, status, age, error and images of one liveness run; only code in
 * the response package can build it, and each getter returns its field as stored.
 */
package response;

import android.graphics.Bitmap;

import exception.SdkError;

import model.LivenessStatus;

/**
 * Outcome of a liveness run.
 */
public final class LivenessResult {
    private final String tag;
    private final String transactionId;
    private final LivenessStatus status;
    private final Integer age;
    private final SdkError error;
    private final Bitmap[] images;

    /**
     * Stores each argument unchanged with no null checks, so any field, including the boxed age,
     * may be null.
     */
    LivenessResult(String tag, String transactionId, LivenessStatus status, Integer age, SdkError error, Bitmap[] images) {
        this.tag = tag;
        this.transactionId = transactionId;
        this.status = status;
        this.age = age;
        this.error = error;
        this.images = images;
    }

    public LivenessStatus getStatus() {
        return status;
    }

    public SdkError getError() {
        return error;
    }

    public String getTag() {
        return tag;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public Integer getAge() {
        return age;
    }

    /**
     * Returns the held array itself, so element changes made by one caller are seen by later
     * callers.
     */
    public Bitmap[] getImages() {
        return images;
    }
}
