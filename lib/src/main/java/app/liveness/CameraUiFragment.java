package app.liveness;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.ralnevio.facesdk.FaceSdk;
import com.ralnevio.facesdk.view.NotificationTextView;

import res.StringIds;

import styling.ColorScheme;

import appearance.ThemeIconKey;

public abstract class CameraUiFragment extends BaseUiFragment<CameraUiFragment.CameraUiListener> {

    protected ColorScheme theme;
    /**
     * switchButton, lightButton, messageView and closeButton are cached in onCreateView from the
     * subclass finders; each may be null where the layout lacks that view.
     */
    private View switchButton;
    private View lightButton;
    private TextView messageView;
    private View closeButton;

    /**
     * Casts the host to CameraUiListener, so a host implementing only UiListener throws
     * ClassCastException.
     */
    private void onTriggerClick(View v) {
        if (uiListener == null) {
            FaceSdk.getInstance().logger.error("BaseUiFragment#UiListener interface is not implemented in Activity");
            return;
        }
        ((CameraUiListener) uiListener).onSwitchCamera();
    }

    /**
     * Toggles by reading the host's current state and passing its negation; if the host reports
     * on, setLightOn(false) is sent.
     */
    private void onLightClick(View v) {
        if (uiListener == null) {
            FaceSdk.getInstance().logger.error("BaseUiFragment#UiListener interface is not implemented in Activity");
            return;
        }
        setLightOn(!((CameraUiListener) uiListener).isLightOn());
    }

    /**
     * The scheme is stored before the null check, so a later applyButtonTints can still use it
     * even when no host listener is set.
     */
    private void onThemeChanged(ColorScheme state) {
        this.theme = state;
        if (uiListener == null) {
            FaceSdk.getInstance().logger.error("BaseUiFragment#UiListener interface is not implemented in Activity");
            return;
        }
        // The hook runs before the tints, and both read the light state from the host.
        onLightStateChanged(((CameraUiListener) uiListener).isLightOn());
        applyButtonTints(((CameraUiListener) uiListener).isLightOn());
    }

    /**
     * One observer instance kept in a field, so unregisterThemeObserver removes the same object
     * that bindViews registered.
     */
    private final Observer<ColorScheme> themeObserver = this::onThemeChanged;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void bindViews(View root) {
        super.bindViews(root);
        // Relies on onCreateView having assigned switchButton and lightButton before calling bindViews.
        if (switchButton != null) {
            switchButton.setOnClickListener(this::onTriggerClick);
        }
        if (lightButton != null) {
            lightButton.setOnClickListener(this::onLightClick);
        }
        // Observed with this fragment as lifecycle owner, so LiveData delivers only while the
        // fragment is started and drops the observer when it is destroyed.
        FaceSdk.getInstance().getSettings().getStateLiveData().observe(this, this.themeObserver);
    }

    /**
     * callOnClick runs the listener attached in bindViews, so this acts like a user tap, including
     * the log when no host is set.
     */
    public void triggerSwitch() {
        if (this.switchButton != null) {
            this.switchButton.callOnClick();
        }
    }

    /**
     * A NotificationTextView handles its hint itself; a plain TextView is emptied and set GONE so
     * it frees its space.
     */
    public void clearMessage() {
        if (messageView == null) {
            return;
        }
        if (messageView instanceof NotificationTextView) {
            ((NotificationTextView) messageView).setHintText(null);
        } else {
            this.messageView.setText(null);
            this.messageView.setVisibility(View.GONE);
        }
    }

    /**
     * Same as triggerSwitch, but for the light button, so it toggles the light.
     */
    public void triggerLight() {
        if (this.lightButton != null) {
            this.lightButton.callOnClick();
        }
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onPreviewRectChanged(RectF rectF) {

    }

    /**
     * Only forwards to the host; views are updated later through onLightStateChanged from
     * setBrightness or a scheme change.
     */
    public void setLightOn(boolean lightOn) {
        if (uiListener == null) {
            FaceSdk.getInstance().logger.error("BaseUiFragment#UiListener interface is not implemented in Activity");
            return;
        }
        ((CameraUiListener) uiListener).setLightState(lightOn);
    }

    /**
     * Empty hook, called after a scheme change and after setBrightness.
     */
    public void onLightStateChanged(boolean lightOn) {
    }

    /**
     * Without this, the observation ends only when the fragment's lifecycle is destroyed.
     */
    public void unregisterThemeObserver() {
        FaceSdk.getInstance().getSettings().getStateLiveData().removeObserver(themeObserver);
    }

    /**
     * Each view setter quietly does nothing when the layout has no such view.
     */
    public void setSwitchEnabled(boolean enabled) {
        if (this.switchButton == null) {
            return;
        }
        this.switchButton.setEnabled(enabled);
    }

    public void setSwitchVisibility(int visible) {
        if (this.switchButton == null) {
            return;
        }
        this.switchButton.setVisibility(visible);
    }

    public void setCloseVisibility(int visible) {
        if (this.closeButton == null) {
            return;
        }
        this.closeButton.setVisibility(visible);
    }

    public void setLightVisibility(int visible) {
        if (this.lightButton == null) {
            return;
        }
        this.lightButton.setVisibility(visible);
    }

    /**
     * Mirrors clearMessage: a plain TextView gets the text and is made VISIBLE.
     */
    public void setMessage(String message) {
        if (messageView == null) {
            return;
        }
        if (messageView instanceof NotificationTextView) {
            ((NotificationTextView) messageView).setHintText(message);
        } else {
            this.messageView.setText(message);
            this.messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With the light on, the requested value is replaced by BRIGHTNESS_OVERRIDE_FULL (1.0f): value
     * 0.3 gives full brightness with the light on and 0.3 with it off.
     */
    public void setBrightness(float value) {
        if (uiListener == null) {
            FaceSdk.getInstance().logger.error("BaseUiFragment#UiListener interface is not implemented in Activity");
            return;
        }
        final Activity activity = getActivity();
        // getActivity is null when the fragment is not attached, and then only the hook below
        // runs.
        if (activity != null) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.screenBrightness = ((CameraUiListener) uiListener).isLightOn() ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL : value;
            // The changed attributes take effect only when written back with setAttributes.
            activity.getWindow().setAttributes(lp);
        }
        onLightStateChanged(((CameraUiListener) uiListener).isLightOn());
    }

    protected void applyButtonTints(boolean lightOn) {
        // With no scheme yet there is nothing to apply. The light icon additionally requires getContext()
        // to be non-null.
        if (theme == null) {
            return;
        }
        // instanceof also filters out null, so views that are missing or not ImageButtons are left
        // untouched.
        if (this.switchButton instanceof ImageButton) {
            theme.applyIconButton(((ImageButton) this.switchButton), getResources(), ThemeIconKey.CAMERA_SCREEN_SWITCH_BUTTON);
        }
        if (this.closeButton instanceof ImageButton) {
            theme.applyIconButton(((ImageButton) this.closeButton), getResources(), ThemeIconKey.CAMERA_SCREEN_CLOSE_BUTTON);
        }
        // The light icon key follows lightOn: true selects CAMERA_SCREEN_LIGHT_ON_BUTTON, false
        // selects the OFF key.
        if (this.lightButton instanceof ImageButton && getContext() != null) {
            theme.applyIconButton(
                    ((ImageButton) this.lightButton),
                    getResources(),
                    lightOn ? ThemeIconKey.CAMERA_SCREEN_LIGHT_ON_BUTTON : ThemeIconKey.CAMERA_SCREEN_LIGHT_OFF_BUTTON);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(getLayoutId(), container, false);
        if (v != null) {
            this.switchButton = findSwitchButton(v);
            this.lightButton = findLightButton(v);
            this.messageView = findMessageView(v);
            // Unlike setMessage and clearMessage, this needs findMessageView to return a view, or
            // setText throws; presenter comes from onAttach and may be null.
            this.messageView.setText(FaceSdk.getInstance().getLocalizedString(v.getContext(), this.presenter, StringIds.cameraHint));
            // The close button is the view from findTriggerView, which the superclass wires to
            // notifyListener.
            this.closeButton = findTriggerView(v);
        }
        bindViews(v);
        return v;
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract View findSwitchButton(View root);

    protected abstract TextView findMessageView(View root);

    protected abstract View findLightButton(View root);


    /**
     * Host contract for camera screens; the host owns the light state that the fragment reads and
     * writes.
     */
    public interface CameraUiListener extends UiListener {

        void onSwitchCamera();

        void setLightState(boolean lightState);

        boolean isLightOn();

    }
}
