/*
 * Single callback receiving the upload's transaction id and a success flag.
 */
package listener;

/**
 * Told when a liveness video upload ends; success means an HTTP status from 200 to 299.
 */
public interface ProgressListener {
    void onComplete(String transactionId, boolean success);
}
