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

import com.ralnevio.facesdk.R;
import views.ViewLookup;

/**
 * Holds the views of one inflated layout. bind() requires every listed view to exist.
 */
public final class LayoutBinding {

    private final ConstraintLayout rootView;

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

    public final ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Throws NullPointerException naming the first missing view. rootView must itself be a
     * ConstraintLayout, or the final cast fails.
     */
    public static LayoutBinding bind(View rootView) {
        int id;
        missingId: {
            // id is set before each lookup, so after a break it still names the view that was not
            // found.
            id = R.id.icon;
            ImageView icon = (ImageView) ViewLookup.find(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = (TextView) ViewLookup.find(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.image;
            ImageView image = (ImageView) ViewLookup.find(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.subtitle;
            TextView subtitle = (TextView) ViewLookup.find(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            // The guidelines, header, root, button row and back button only have to exist; the
            // binding does not keep them.
            id = R.id.guidelineTop;
            Guideline guidelineTop = (Guideline) ViewLookup.find(rootView, id);
            if (guidelineTop == null) {
                break missingId;
            }

            id = R.id.closeButton;
            ImageButton closeButton = (ImageButton) ViewLookup.find(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.header;
            LinearLayout llHeader = (LinearLayout) ViewLookup.find(rootView, id);
            if (llHeader == null) {
                break missingId;
            }

            id = R.id.label;
            TextView label = (TextView) ViewLookup.find(rootView, id);
            if (label == null) {
                break missingId;
            }

            id = R.id.hint;
            TextView hint = (TextView) ViewLookup.find(rootView, id);
            if (hint == null) {
                break missingId;
            }

            id = R.id.photo;
            ImageView photo = (ImageView) ViewLookup.find(rootView, id);
            if (photo == null) {
                break missingId;
            }

            id = R.id.caption;
            TextView caption = (TextView) ViewLookup.find(rootView, id);
            if (caption == null) {
                break missingId;
            }

            id = R.id.scrollView;
            ScrollView scrollView = (ScrollView) ViewLookup.find(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.root;
            ConstraintLayout root = (ConstraintLayout) ViewLookup.find(rootView, id);
            if (root == null) {
                break missingId;
            }

            id = R.id.buttons;
            LinearLayout llButtons = (LinearLayout) ViewLookup.find(rootView, id);
            if (llButtons == null) {
                break missingId;
            }

            id = R.id.actionButton;
            Button actionButton = (Button) ViewLookup.find(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.guidelineBottom;
            Guideline guidelineBottom = (Guideline) ViewLookup.find(rootView, id);
            if (guidelineBottom == null) {
                break missingId;
            }

            id = R.id.backButton;
            LinearLayout llBackBtn = (LinearLayout) ViewLookup.find(rootView, id);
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
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
