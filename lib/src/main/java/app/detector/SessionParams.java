/*
 * Mutable parameter bundle handed to request factories; only the session id is set on
 * construction.
 */
package app.detector;

import listener.Tracker;

final class SessionParams {
   String sessionId;
   Tracker tracker;
   SessionOptions options;

   SessionParams(String id) {
       this.sessionId = id;
   }
}
