/*
 * Mutable holder of the key, session and tracker settings used to build a match service.
 */
package app.detector;

import listener.Tracker;

final class MatchBuilder {
    String key;
    SessionOptions session;
    Tracker config;

    MatchBuilder(String key) {
        this.key = key;
    }
}
