/*
 * Builds the service that face requests use. createSession makes a network FaceSession for a base
 * URL and wires in its tracker reference and result callback. createSessionOrOffline chooses
 * between that session and a DefaultFaceService according to the configured mode.
 */
package app.detector;

import java.lang.ref.WeakReference;

import configuration.DetectOptions;
import enums.ServiceMode;

public abstract class FaceSessionFactory {
    /**
     * callbackRef may be null. A cleared reference leaves resultCallback null.
     */
    public static FaceSession createSession(String baseUrl, WeakReference interceptorRef, WeakReference callbackRef) {
        FaceSession session = new FaceSession(baseUrl);
        session.setTrackerRef(interceptorRef);
        if (callbackRef != null)
            session.resultCallback = (ResultCallback) callbackRef.get();
        return session;
    }

    public static ApiService createSessionOrOffline(String baseUrl, DetectOptions configuration, WeakReference interceptorRef) {
        // An offline configuration gets a DefaultFaceService. A null configuration or any other
        // mode gets a network session without a result callback.
        if (configuration != null && configuration.getMode() == ServiceMode.OFFLINE)
            return new DefaultFaceService();
        return createSession(baseUrl, interceptorRef, null);
    }
}
