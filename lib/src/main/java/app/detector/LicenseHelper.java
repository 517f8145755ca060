/*
 * Sends the license, with device and storage details, to the detector client's SetLicense action.
 * A user ID derived from the device's Android ID is cached in the default shared preferences, so
 * later calls reuse the same value. The call logs its parameters with the license removed and logs
 * how long the action took.
 */
package app.detector;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralnevio.facesdk.FaceSdk;
import configuration.License;

abstract class LicenseHelper {
    /**
     * Returns null without calling anything when no client instance can be created or when the
     * license or its data is missing; otherwise returns whatever the client's invoke gives back.
     */
    static DetectorResponse setLicense(Context context, License license, byte[] resources) {

        if (isServiceUnavailable() || license == null || license.getLicenseData() == null)
            return null;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String userID = prefs.getString("RGLUserID", null);
        if (userID == null) {
            String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The name-based UUID is deterministic, so the same Android ID always yields the same
            // user ID, even if the preference is cleared.
            UUID uuid = UUID.nameUUIDFromBytes(androidID.getBytes());
            userID = uuid.toString();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("RGLUserID", userID);
            // apply writes asynchronously; the value is already in the in-memory preferences for
            // later reads.
            editor.apply();
        }

        Boolean licenseUpdate = license.getLicenseUpdate();
        JSONObject systemInfo = new JSONObject();
        try {
            systemInfo.put("license", Base64.encodeToString(license.getLicenseData(), Base64.NO_WRAP));
            if (licenseUpdate != null) {
                systemInfo.put("licenseUpdate", licenseUpdate);
            }
            systemInfo.put("userID", userID);
            systemInfo.put("apiVersion", "6.3.3356");
            String deviceModel = Build.BRAND + " " + Build.MODEL;
            systemInfo.put("deviceModel", deviceModel);
        } catch (JSONException e) {
            FaceSdk.getInstance().logger.error(e);
        }
        String storagePath = new File(context.getExternalFilesDir(null), "SdkData").getPath();
        String applicationPath = new File(context.getFilesDir(), "SdkData").getPath();

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("systemInfo", systemInfo);
            // Only the size of the resources goes in the JSON; the bytes themselves are passed
            // separately to invoke.
            jsonData.put("resourceDatSize", resources.length);
            jsonData.put("applicationPath", applicationPath);
            jsonData.put("storagePath", storagePath);
        } catch (JSONException e) {
            FaceSdk.getInstance().logger.error(e);
        }

        // The string is built before the license is removed. jsonData holds the same systemInfo
        // object, so the parameters still include the license while the later log line does not.
        String parameters = jsonData.toString();
        // the license itself is kept out of the log
        systemInfo.remove("license");
        FaceSdk.getInstance().logger.debug("SetLicense with: " + jsonData);
        final long millis = System.currentTimeMillis();
        DetectorResponse res = ServiceHolder.getInstance().invoke(context, Action.SetLicense,
                resources, parameters);
        long resTime = System.currentTimeMillis() - millis;
        FaceSdk.getInstance().logger.debug("SetLicense result, " + resTime + " ms: " + res);
        return res;
    }

    /**
     * True when ServiceHolder cannot construct its client.
     */
    static boolean isServiceUnavailable() {
        return ServiceHolder.getInstance() == null;
    }
}
