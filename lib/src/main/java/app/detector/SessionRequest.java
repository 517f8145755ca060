/*
 * Immutable bundle of the values a liveness session start needs. Type and metadata are read from
 * the settings once, in the constructor.
 */
package app.detector;

import org.json.JSONObject;

import configuration.LivenessConfiguration;
import model.LivenessType;

/**
 * What a liveness session start sends: the tag, client and device ids, and the run's settings.
 */
public final class SessionRequest {
    final String tag;
    final String clientId;
    final String deviceId;
    final LivenessConfiguration settings;
    final LivenessType type;
    final JSONObject customMetadata;

    public SessionRequest(String tag, String clientId, String deviceId, LivenessConfiguration settings) {
        this.tag = tag;
        this.clientId = clientId;
        this.deviceId = deviceId;
        this.settings = settings;
        // The settings must not be null: the constructor calls getLivenessType and
        // getCustomMetadata on them at once. The results are stored next to the settings object
        // itself.
        this.type = settings.getLivenessType();
        this.customMetadata = settings.getCustomMetadata();
    }
}
