/*
 * Stores per-key overrides for colours, icon resources and typefaces, and applies them to views.
 * Getters fall back to the key's own default colour or icon when no override is set. Fonts have no
 * default, so a label keeps its current typeface unless one was set.
 */
package styling;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.EnumMap;
import java.util.Map;

import appearance.ColorKey;
import appearance.ThemeIconKey;
import appearance.ThemeLabelKey;

/**
 * Colours, icons and fonts of the capture screens: the app's overrides, else each key's default.
 */
public class ColorScheme {

    /**
     * EnumMaps keyed by the theme enums; a key that was never set reads as null, which triggers
     * the default.
     */
    private final Map<ColorKey, Integer> colors = new EnumMap<>(ColorKey.class);
    private final Map<ThemeIconKey, Integer> icons = new EnumMap<>(ThemeIconKey.class);
    private final Map<ThemeLabelKey, Typeface> fonts = new EnumMap<>(ThemeLabelKey.class);

    public void setColor(ColorKey key, int argb) {
        colors.put(key, argb);
    }

    public void setIcon(ThemeIconKey key, int drawableRes) {
        icons.put(key, drawableRes);
    }

    public void setFont(ThemeLabelKey key, Typeface typeface) {
        fonts.put(key, typeface);
    }

    public int getColor(ColorKey key, Resources res) {
        Integer color = colors.get(key);
        return color != null ? color : key.getDefaultColor();
    }

    private Drawable getIcon(ThemeIconKey key, Resources res) {
        Integer icon = icons.get(key);
        // The drawable is loaded from resources on every call, so each applied view gets its own
        // lookup result.
        return ResourcesCompat.getDrawable(res, icon != null ? icon : key.getDefaultIcon(), null);
    }

    public void applyIconButton(ImageView view, Resources res, ThemeIconKey key) {
        view.setImageDrawable(getIcon(key, res));
    }

    public void applyTextIcon(TextView view, Resources res, ThemeIconKey key) {
        // The icon goes in the start slot (left in left-to-right layouts, right in right-to-left
        // layouts) at its intrinsic size, and it clears any other compound drawables.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(getIcon(key, res), null, null, null);
    }

    /**
     * A disabled view shows the colour at 38% opacity.
     */
    public void applyBackground(View view, Resources res, ColorKey key) {
        // The state list checks the disabled set first; the empty set matches every other state.
        // The disabled colour keeps the RGB and sets alpha to 0x61 (97/255, about 38%). For
        // example, 0xFF2196F3 becomes 0x612196F3.
        int color = getColor(key, res);
        view.setBackgroundTintList(new ColorStateList(
                new int[][] {{-android.R.attr.state_enabled}, {}},
                new int[] {(color & 0x00FFFFFF) | 0x61000000, color}));
    }

    public void applyTextLabel(ThemeLabelKey key, Context context, TextView view) {
        Typeface typeface = fonts.get(key);
        // Without an override the view keeps whatever typeface it already had.
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    public Drawable tintDrawable(Drawable drawable, Resources res, ColorKey key) {
        if (drawable == null) {
            return null;
        }
        // mutate keeps the tint from spreading to other drawables that share the same constant
        // state. The returned drawable is the same object as the argument.
        Drawable tinted = drawable.mutate();
        tinted.setTint(getColor(key, res));
        return tinted;
    }
}
