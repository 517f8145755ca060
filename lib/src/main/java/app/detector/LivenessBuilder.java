package app.detector;

import callback.Tracker;
import callback.VideoCallback;

public final class LivenessBuilder {
    String tag;
    VideoCallback callback;
    Tracker config;
    HttpRequestSender session;

    /**
     * Each builder creates its own HttpRequestSender. The callback and config start as null.
     */
    public LivenessBuilder(String tag) {
        this.tag = tag;
        session = new HttpRequestSender();
    }

    public final LivenessService build() {
        return new LivenessService(this, 0);
    }

    public final void setCallback(VideoCallback callback) {
        this.callback = callback;
    }

    public final void setConfig(Tracker config) {
        this.config = config;
    }
}
