package qa;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session metadata sent to the core and the liveness service; fills into (or a new object).
 */
public abstract class MetadataBuilder {
    public static JSONObject build(int clientId, int deviceId, JSONObject into, String sdkVersion, boolean livenessEnabled) {
        return build((Object) clientId, (Object) deviceId, into, sdkVersion, livenessEnabled);
    }

    public static JSONObject build(String clientId, String deviceId, JSONObject into, String sdkVersion, boolean livenessEnabled) {
        return build((Object) clientId, (Object) deviceId, into, sdkVersion, livenessEnabled);
    }

    private static JSONObject build(Object clientId, Object deviceId, JSONObject into, String sdkVersion, boolean livenessEnabled) {
        JSONObject metadata = into != null ? into : new JSONObject();
        try {
            metadata.put("clientId", clientId);
            metadata.put("deviceId", deviceId);
            metadata.put("sdkVersion", sdkVersion);
            metadata.put("livenessEnabled", livenessEnabled);
            metadata.put("platform", "android");
            metadata.put("osVersion", Build.VERSION.RELEASE);
            metadata.put("deviceModel", Build.BRAND + " " + Build.MODEL);
        } catch (JSONException e) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
        }
        return metadata;
    }
}
