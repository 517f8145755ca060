/*
 * Keeps a request URL; the constructor leaves interceptor and sender null.
 */
package app.detector;

import listener.Tracker;

final class RequestHolder {
    String url;
    Tracker interceptor;
    SessionOptions sender;

    RequestHolder(String url) {
        this.url = url;
    }
}
