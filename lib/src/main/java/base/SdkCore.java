/*
 * Common SDK base that holds one logger and a settable camera change listener. It also resolves UI
 * strings, letting a per-run ConfigCallback override any SDK text by resource name.
 */
package base;

import android.content.Context;

import callback.ConfigCallback;

import listeners.CameraChangeListener;

import logging.SdkLogger;

public abstract class SdkCore {
    public final SdkLogger logger = new SdkLogger();
    public CameraChangeListener cameraChangeListener;

    /**
     * The run's ConfigCallback may replace a text by its resource name; null keeps the SDK text.
     */
    public String getLocalizedString(Context context, ConfigCallback session, int resId) {
        if (session != null) {
            // The lookup key is the resource's entry name, such as "title" for R.string.title, not
            // its numeric id.
            String text = session.getLocalizedString(context.getResources().getResourceEntryName(resId));
            if (text != null) {
                return text;
            }
        }
        return context.getString(resId);
    }
}
