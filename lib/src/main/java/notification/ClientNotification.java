package notification;

import model.NotificationStatus;

import response.LivenessResult;

/**
 * A progress step of a liveness run, sent to the app's LivenessProgressCallback.
 */
public final class ClientNotification {
    private final NotificationStatus status;
    private final LivenessResult result;

    private ClientNotification(NotificationStatus status, LivenessResult result) {
        this.status = status;
        this.result = result;
    }

    public NotificationStatus getStatus() {
        return status;
    }

    /**
     * The result so far; may be null (e.g. at START).
     */
    public LivenessResult getResult() {
        return result;
    }

    public static final class Builder {
        private NotificationStatus status;
        private LivenessResult result;

        public Builder withStatus(NotificationStatus status, LivenessResult result) {
            this.status = status;
            this.result = result;
            return this;
        }

        public ClientNotification build() {
            return new ClientNotification(status, result);
        }
    }
}
