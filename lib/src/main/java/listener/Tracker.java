/*
 * Hook handed the HttpConnection of each web request, so it can inspect the connection.
 */
package listener;

import oa.HttpConnection;

/**
 * Sees every web request after its headers are set and before its body is sent.
 */
public interface Tracker {
    void intercept(HttpConnection connection);
}
