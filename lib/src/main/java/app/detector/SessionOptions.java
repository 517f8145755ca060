/*
 * Abstraction over one HTTP exchange: a connection, request properties, a body and a tracker go
 * in, and a status and response map comes out.
 */
package app.detector;

import java.util.HashMap;
import java.util.Map;

import listener.Tracker;
import oa.HttpConnection;

/**
 * Sends one request; the answer map holds "statusCode" (Integer) and "response" (String).
 */
interface SessionOptions {
    HashMap<String, Object> send(HttpConnection connection, Map requestProperties, byte[] body, Tracker listener);
}
