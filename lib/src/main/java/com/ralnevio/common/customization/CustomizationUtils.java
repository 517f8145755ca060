/*
 * Replaces the contents of two containers with client-defined text rows read from a JSON config.
 * Each section becomes one vertical LinearLayout of TextViews added to its group. Tagged items
 * share the single click listener, which can tell them apart by the view tag.
 */
package com.ralnevio.common.customization;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the client's header and footer from JSON: {"header":[item…],"footer":[item…]}, an item
 * being {"text":"…","tag":1001}. Each item becomes a TextView; one with a tag is clickable, carries
 * the tag (Integer when numeric) and reports clicks to the listener.
 */
public final class CustomizationUtils {
    private CustomizationUtils() {
    }

    public static void applyCustomization(ViewGroup header, ViewGroup footer, JSONObject config, View.OnClickListener listener) {
        fill(header, config.optJSONArray("header"), listener);
        fill(footer, config.optJSONArray("footer"), listener);
    }

    private static void fill(ViewGroup group, JSONArray items, View.OnClickListener listener) {
        // Existing children are removed first, so a repeated call replaces the rows instead of
        // stacking them.
        group.removeAllViews();
        // A missing or non-array section leaves the group empty.
        if (items == null) return;
        LinearLayout column = new LinearLayout(group.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Entries that are not JSON objects are skipped without stopping the loop.
            if (item == null) continue;
            TextView view = new TextView(group.getContext());
            // An item without "text" gets an empty string from optString.
            view.setText(item.optString("text"));
            if (item.has("tag")) {
                Object tag = item.opt("tag");
                // Numeric tags become Integer, so 1001 arrives as Integer 1001 whatever number
                // type JSON produced. A string tag is stored unchanged.
                view.setTag(tag instanceof Number ? (Object) ((Number) tag).intValue() : tag);
                view.setClickable(true);
                view.setOnClickListener(listener);
            }
            column.addView(view);
        }
        // The column is added even when every entry was skipped, leaving an empty layout in the
        // group.
        group.addView(column);
    }
}
