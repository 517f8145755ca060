/*
 * Turns an inflated view tree into typed references. bind() looks up seventeen IDs in a fixed
 * order and stops at the first one that is absent. Only when every lookup succeeds does it build
 * the binding, which keeps eleven views as public fields and the root as getRoot(). The
 * constructor is private and bind() is its only caller, so every instance holds non-null views
 * that never change after construction.
 */
package app.detector;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import res.FragmentIds;

/**
 * Holds the views of one inflated layout. bind() requires every listed view to exist.
 */
public final class LayoutBinding {

    /**
     * The view passed to bind(), not the child found under FragmentIds.root; that lookup only
     * proves the child exists.
     */
    private final ConstraintLayout rootView;

    /**
     * Each public view is final and non-null, since bind() returns a binding only after every
     * lookup has succeeded.
     */
    public final Button actionButton;

    public final TextView caption;

    public final ImageButton closeButton;

    public final ImageView icon;

    public final ImageView image;

    public final TextView label;

    public final TextView hint;

    public final ImageView photo;

    public final ScrollView scrollView;

    public final TextView subtitle;

    public final TextView title;

    /**
     * Assigns only and checks nothing; the non-null guarantee comes from bind().
     */
    private LayoutBinding(ConstraintLayout rootView, ImageView icon, TextView title,
            ImageView image, TextView subtitle, ImageButton closeButton,
            TextView label, TextView hint, ImageView photo,
            TextView caption, ScrollView scrollView, Button actionButton) {
        this.rootView = rootView;
        this.icon = icon;
        this.title = title;
        this.image = image;
        this.subtitle = subtitle;
        this.closeButton = closeButton;
        this.label = label;
        this.hint = hint;
        this.photo = photo;
        this.caption = caption;
        this.scrollView = scrollView;
        this.actionButton = actionButton;
    }

    /**
     * Returns the view given to bind(), which bind() has already cast to ConstraintLayout.
     */
    public final ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Throws NullPointerException naming the first missing view. rootView must itself be a
     * ConstraintLayout, or the final cast fails.
     */
    public static LayoutBinding bind(View rootView) {
        // Declared outside the labelled block so the code after it can still read the last ID
        // tried.
        int id;
        // The labelled block gives every failed lookup one shared exit to the error below, and its
        // return is the only normal way out.
        missingId: {
            // id is set before each lookup, so after a break it still names the view that was not
            // found.
            id = FragmentIds.icon;
            // findViewById searches the root and its descendants and gives null for an absent ID.
            // The result is cast to the variable's type, so a view of another class under this ID
            // throws ClassCastException instead of the missing-view error.
            ImageView icon = rootView.findViewById(id);
            if (icon == null) {
                break missingId;
            }

            id = FragmentIds.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            id = FragmentIds.image;
            ImageView image = rootView.findViewById(id);
            if (image == null) {
                break missingId;
            }

            id = FragmentIds.subtitle;
            TextView subtitle = rootView.findViewById(id);
            if (subtitle == null) {
                break missingId;
            }

            // The guidelines, header, root, button row and back button only have to exist; the
            // binding does not keep them.
            id = FragmentIds.guidelineTop;
            Guideline guidelineTop = rootView.findViewById(id);
            if (guidelineTop == null) {
                break missingId;
            }

            id = FragmentIds.closeButton;
            ImageButton closeButton = rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            id = FragmentIds.header;
            LinearLayout llHeader = rootView.findViewById(id);
            if (llHeader == null) {
                break missingId;
            }

            id = FragmentIds.label;
            TextView label = rootView.findViewById(id);
            if (label == null) {
                break missingId;
            }

            id = FragmentIds.hint;
            TextView hint = rootView.findViewById(id);
            if (hint == null) {
                break missingId;
            }

            id = FragmentIds.photo;
            ImageView photo = rootView.findViewById(id);
            if (photo == null) {
                break missingId;
            }

            id = FragmentIds.caption;
            TextView caption = rootView.findViewById(id);
            if (caption == null) {
                break missingId;
            }

            id = FragmentIds.scrollView;
            ScrollView scrollView = rootView.findViewById(id);
            if (scrollView == null) {
                break missingId;
            }

            id = FragmentIds.root;
            ConstraintLayout root = rootView.findViewById(id);
            if (root == null) {
                break missingId;
            }

            id = FragmentIds.buttons;
            LinearLayout llButtons = rootView.findViewById(id);
            if (llButtons == null) {
                break missingId;
            }

            id = FragmentIds.actionButton;
            Button actionButton = rootView.findViewById(id);
            if (actionButton == null) {
                break missingId;
            }

            id = FragmentIds.guidelineBottom;
            Guideline guidelineBottom = rootView.findViewById(id);
            if (guidelineBottom == null) {
                break missingId;
            }

            id = FragmentIds.backButton;
            // The back button is looked up as a LinearLayout, so its layout entry must be that
            // class or a subclass of it.
            LinearLayout llBackBtn = rootView.findViewById(id);
            if (llBackBtn == null) {
                break missingId;
            }

            // The arguments follow the constructor's parameter order, which differs from the field
            // order.
            return new LayoutBinding((ConstraintLayout) rootView, icon, title, image, subtitle,
                    closeButton, label, hint, photo, caption, scrollView, actionButton);
        }
        // Only reached through a break from the block above.
        String missingId = rootView.getResources().getResourceName(id);
        // For example, if hint is absent, id still holds FragmentIds.hint and the message ends
        // with its full resource name in package:type/entry form.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
