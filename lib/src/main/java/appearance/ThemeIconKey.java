/*
 * Names each replaceable icon on the camera, onboarding, processing, retry and success screens.
 * Each constant is bound to a fixed default drawable resource id. Several close-button keys share
 * the same ic_close default, so restyling one key leaves the others alone. getDefaultIcon returns
 * that id.
 */
package appearance;

import com.ralnevio.facesdk.R;

/**
 * Icon slots of the capture screens; each carries its default drawable.
 */
public enum ThemeIconKey {
    CAMERA_SCREEN_CLOSE_BUTTON(R.drawable.ic_close),
    CAMERA_SCREEN_LIGHT_OFF_BUTTON(R.drawable.ic_light_off),
    CAMERA_SCREEN_LIGHT_ON_BUTTON(R.drawable.ic_light_on),
    CAMERA_SCREEN_SWITCH_BUTTON(R.drawable.ic_switch_camera),
    ONBOARDING_SCREEN_ACCESSORIES(R.drawable.ic_accessories),
    ONBOARDING_SCREEN_CAMERA_LEVEL(R.drawable.ic_camera_level),
    ONBOARDING_SCREEN_CLOSE_BUTTON(R.drawable.ic_close),
    ONBOARDING_SCREEN_ILLUMINATION(R.drawable.ic_illumination),
    PROCESSING_SCREEN_CLOSE_BUTTON(R.drawable.ic_close),
    RETRY_SCREEN_CLOSE_BUTTON(R.drawable.ic_close),
    RETRY_SCREEN_HINT_ENVIRONMENT(R.drawable.ic_hint_environment),
    RETRY_SCREEN_HINT_SUBJECT(R.drawable.ic_hint_subject),
    SUCCESS_SCREEN_IMAGE(R.drawable.ic_success);

    private final int defaultIcon;

    ThemeIconKey(int defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    public int getDefaultIcon() {
        return defaultIcon;
    }
}
