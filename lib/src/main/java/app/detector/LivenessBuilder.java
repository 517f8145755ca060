/*
 * Collects the tag, progress listener, tracker config and HTTP sender that LivenessService reads
 * from these package-private fields when build() runs.
 */
package app.detector;

import listener.ProgressListener;
import listener.Tracker;

public final class LivenessBuilder {
    String tag;
    ProgressListener callback;
    Tracker config;
    HttpRequestSender session;

    /**
     * Each builder creates its own HttpRequestSender. The callback and config start as null.
     */
    public LivenessBuilder(String tag) {
        this.tag = tag;
        session = new HttpRequestSender();
    }

    /**
     * Each call makes a new service, but all of them share this builder's single sender.
     */
    public final LivenessService build() {
        return new LivenessService(this, 0);
    }

    public final void setCallback(ProgressListener callback) {
        this.callback = callback;
    }

    public final void setConfig(Tracker config) {
        this.config = config;
    }
}
