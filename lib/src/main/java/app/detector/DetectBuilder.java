/*
 * Mutable holder of the key, tracker and session settings that a detect service reads once, in its
 * constructor.
 */
package app.detector;

import listener.Tracker;

final class DetectBuilder {
    final String key;
    Tracker config;
    SessionOptions session;

    DetectBuilder(String key) {
        this.key = key;
    }

    final void setConfig(Tracker config) {
        this.config = config;
    }

    /**
     * The session argument is stored in the same field the service constructor reads.
     */
    final void setSession(HttpRequestSender session) {
        this.session = session;
    }
}
