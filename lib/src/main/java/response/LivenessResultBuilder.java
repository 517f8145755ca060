/*
 * Builds a LivenessResult in steps: setError and setValues fill private fields, and build passes
 * them all to the LivenessResult constructor. Fields that are never set stay null, except status,
 * which starts as UNKNOWN.
 */
package response;

import android.graphics.Bitmap;

import exception.SdkError;

import model.LivenessStatus;

public final class LivenessResultBuilder {
    private String tag;
    private String transactionId;
    private LivenessStatus status = LivenessStatus.UNKNOWN;
    private Integer age;
    private SdkError error;
    private Bitmap[] images;

    public LivenessResultBuilder setError(SdkError error) {
        this.error = error;
        return this;
    }

    /**
     * This replaces every field, including an error set earlier by setError, so call setError
     * after setValues if both are used.
     */
    public LivenessResultBuilder setValues(String tag, String transactionId, LivenessStatus status, Integer age, SdkError error, Bitmap[] images) {
        this.tag = tag;
        this.transactionId = transactionId;
        // A null status becomes UNKNOWN, so build never passes a null status.
        this.status = status != null ? status : LivenessStatus.UNKNOWN;
        this.age = age;
        this.error = error;
        // The array is stored as given and not copied here.
        this.images = images;
        return this;
    }

    public LivenessResult build() {
        return new LivenessResult(tag, transactionId, status, age, error, images);
    }
}
