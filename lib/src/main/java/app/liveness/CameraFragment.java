package app.liveness;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import res.ColorIds;
import res.DrawableIds;
import res.FragmentIds;
import res.LayoutIds;

import styling.ColorScheme;

import appearance.ColorKey;
import appearance.ThemeIconKey;
import appearance.ThemeLabelKey;

/**
 * Camera screen that restyles its toolbar buttons and hint label whenever the light state or the
 * theme changes.
 */
public class CameraFragment extends CameraUiFragment {

    private View switchButton2;
    private View closeButton2;
    private View flashButton;
    private TextView hintLabel;


    // Builds the hint label background drawable tinted by the scheme.
    private Drawable createHintBackground(
            ColorScheme scheme,
            Context context,
            boolean lightOn
    ) {
        int drawableId;
        ColorKey backgroundKey;
        // Light on picks the front drawable and colour key. Light off picks the back ones.
        if (lightOn) {
            drawableId = DrawableIds.frontHintBackground;
            backgroundKey = ColorKey.CAMERA_SCREEN_FRONT_HINT_LABEL_BACKGROUND;
        } else {
            drawableId = DrawableIds.backHintBackground;
            backgroundKey = ColorKey.CAMERA_SCREEN_BACK_HINT_LABEL_BACKGROUND;
        }

        Drawable background = ContextCompat.getDrawable(context, drawableId);
        return scheme.tintDrawable(background, getResources(), backgroundKey);
    }

    // Resolves the hint label text color from the scheme.
    private int resolveHintTextColor(ColorScheme scheme, boolean lightOn) {
        ColorKey colorKey = lightOn
                ? ColorKey.CAMERA_SCREEN_FRONT_HINT_LABEL_TEXT
                : ColorKey.CAMERA_SCREEN_BACK_HINT_LABEL_TEXT;
        return scheme.getColor(colorKey, getResources());
    }

    // sets background to label
    private void applyHintBackground(Drawable background) {
        hintLabel.setBackground(background);
    }

    @Override
    protected View findTriggerView(View root) {
        this.closeButton2 = root.findViewById(FragmentIds.closeButton);
        return closeButton2;
    }

    @Override
    protected View findLightButton(View root) {
        this.flashButton = root.findViewById(FragmentIds.lightButton);
        return flashButton;
    }

    @Override
    protected TextView findMessageView(View root) {
        this.hintLabel = root.findViewById(FragmentIds.hintLabel);
        return hintLabel;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.cameraFragment;
    }

    @Override
    protected View findSwitchButton(View root) {
        this.switchButton2 = root.findViewById(FragmentIds.switchCameraButton);
        return switchButton2;
    }

    @Override
    public void setLightOn(boolean lightOn) {
        // The flash icon follows the argument even when the base call returned early because no
        // listener was set.
        super.setLightOn(lightOn);
        updateFlashButton(lightOn);
    }

    @Override
    public void onLightStateChanged(final boolean lightOn) {
        // One tint is computed and shared by all three toolbar buttons, then the hint is
        // refreshed.
        int tint = resolveToolbarTint(lightOn);
        tintSwitchButton(tint);
        tintCloseButton(tint);
        tintFlashButton(tint);
        updateHint(lightOn);
    }

    protected int resolveToolbarTint(final boolean lightOn) {
        // Read once into a local so the null check and the lookup see the same scheme.
        ColorScheme scheme = theme;
        // Before any scheme arrives, light on uses a resource colour and light off uses plain
        // white.
        if (scheme == null) {
            return lightOn ? getResources().getColor(ColorIds.lightToolbarTint) : Color.WHITE;
        }
        final ColorKey tintKey = lightOn
                ? ColorKey.CAMERA_SCREEN_LIGHT_TOOLBAR_TINT
                : ColorKey.CAMERA_SCREEN_DARK_TOOLBAR_TINT;
        return scheme.getColor(
                tintKey,
                getResources()
        );
    }

    public @Nullable Drawable getHintBackground(
            final @NonNull Context context,
            final boolean lightOn
    ) {
        return createHintBackground(theme, context, lightOn);
    }

    public int getHintTextColor(final boolean lightOn) {
        return resolveHintTextColor(theme, lightOn);
    }

    protected void tintCloseButton(final int color) {
        if (closeButton2 == null) {
            return;
        }

        // Only an ImageButton takes the filter. SRC_ATOP keeps the icon's shape and alpha and
        // replaces its colour with the tint.
        if (closeButton2 instanceof ImageButton) {
            ((ImageButton) closeButton2)
                    .setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    protected void tintSwitchButton(final int color) {
        if (switchButton2 == null) {
            return;
        }
        if (switchButton2 instanceof ImageButton) {
            ((ImageButton) switchButton2)
                    .setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    protected void updateFlashButton(final boolean lightOn) {
        // If any of these is missing this does nothing, and the flash icon keeps its previous
        // look.
        if (flashButton == null
                || theme == null
                || !(flashButton instanceof ImageButton)
                || getContext() == null) {
            return;
        }

        final ThemeIconKey iconKey = lightOn
                ? ThemeIconKey.CAMERA_SCREEN_LIGHT_ON_BUTTON
                : ThemeIconKey.CAMERA_SCREEN_LIGHT_OFF_BUTTON;

        theme.applyIconButton(
                (ImageButton) flashButton, getResources(), iconKey);
    }

    protected void tintFlashButton(final int color) {
        if (flashButton == null) {
            return;
        }
        if (flashButton instanceof ImageButton) {
            ((ImageButton) flashButton)
                    .setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    protected void postHintBackground(final Drawable background) {
        // A label that is not bound yet means the background is dropped.
        if (hintLabel == null) {
            return;
        }
        // Posted to the label's queue, so the background is set on the UI thread after pending
        // work on that view.
        hintLabel.post(() -> applyHintBackground(background));
    }

    protected void updateHint(final boolean lightOn) {
        // Before the first scheme arrives there is nothing to style with. onThemeChanged runs
        // this again once one does.
        if (theme == null) {
            return;
        }
        final Context context = getContext();
        // The text colour is applied even without a context. Only the background step below needs
        // one.
        final int color = getHintTextColor(lightOn);
        applyHintTextColor(color);
        if (context == null) {
            return;
        }
        final Drawable background = getHintBackground(context, lightOn);
        postHintBackground(background);
    }

    protected void applyHintTextColor(final int color) {
        // Needs both the label and a theme. setTextColor runs after applyTextLabel, so the label
        // ends with the passed colour whatever the style set.
        if (hintLabel == null || theme == null) {
            return;
        }
        theme.applyTextLabel(ThemeLabelKey.CAMERA_SCREEN_HINT_LABEL,
                getContext(),
                hintLabel);
        hintLabel.setTextColor(color);
    }
}
