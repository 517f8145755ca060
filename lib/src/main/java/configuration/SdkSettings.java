/*
 * Holds two LiveData values that the app posts and the screens observe. The colour scheme starts
 * as a new ColorScheme; the customization JSON starts unset.
 */
package configuration;

import androidx.lifecycle.MutableLiveData;

import org.json.JSONObject;

import styling.ColorScheme;

/**
 * Values the app posts for the screens: the colour scheme, and the header/footer customisation
 * JSON.
 */
public final class SdkSettings {
    private final MutableLiveData<ColorScheme> stateLiveData = new MutableLiveData<>(new ColorScheme());
    /**
     * Has no initial value, so observers get nothing until the app posts a value.
     */
    private final MutableLiveData<JSONObject> customizationData = new MutableLiveData<>();

    public MutableLiveData<ColorScheme> getStateLiveData() {
        return stateLiveData;
    }

    public MutableLiveData<JSONObject> getCustomizationData() {
        return customizationData;
    }
}
