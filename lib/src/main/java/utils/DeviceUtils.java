package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.UUID;

/**
 * Identifiers of this install sent with a liveness session: a persistent id (a name-based UUID
 * of ANDROID_ID, stored once in the default preferences) and the app package name.
 */
public final class DeviceUtils {
    private static String appId;
    private static String packageName;

    private DeviceUtils() {
    }

    public static void init(Context context) {
        getAppId(context);
        getPackageName(context);
    }

    public static synchronized String getAppId(Context context) {
        if (appId == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String id = prefs.getString("RGLUserID", null);
            if (id == null) {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                id = androidId != null ? UUID.nameUUIDFromBytes(androidId.getBytes()).toString() : UUID.randomUUID().toString();
                prefs.edit().putString("RGLUserID", id).apply();
            }
            appId = id;
        }
        return appId;
    }

    public static synchronized String getPackageName(Context context) {
        if (packageName == null) {
            packageName = context.getPackageName();
        }
        return packageName;
    }
}
