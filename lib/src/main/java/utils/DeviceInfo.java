package utils;

import android.content.Context;

/**
 * The device values put into a capture session's metadata: the same two identifiers as
 * DeviceUtils gives a liveness session, as ints.
 */
public final class DeviceInfo {
    public static String cameraIdText;

    private DeviceInfo() {
    }

    public static int getAppIdHash(Context context) {
        return DeviceUtils.getAppId(context).hashCode();
    }

    public static int getPackageNameHash(Context context) {
        return DeviceUtils.getPackageName(context).hashCode();
    }
}
