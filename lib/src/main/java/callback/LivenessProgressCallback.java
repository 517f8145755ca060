/*
 * Receives each ClientNotification sent during a liveness run.
 */
package callback;

import notification.ClientNotification;

public interface LivenessProgressCallback {
    void onNotification(ClientNotification notification);
}
