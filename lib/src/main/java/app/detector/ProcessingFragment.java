/*
 * Fragment that shows the processing screen: a layout with an indeterminate progress bar. It
 * colors the background and spinner from the current color scheme and colors them again whenever
 * the settings emit a new scheme.
 */
package app.detector;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import app.liveness.BaseUiFragment;
import com.ralnevio.facesdk.FaceSdk;
import res.FragmentIds;
import res.LayoutIds;
import styling.ColorScheme;
import appearance.ColorKey;

public final class ProcessingFragment extends BaseUiFragment {

    private void updateColors(View layout, ProgressBar pbLoader, ColorScheme scheme) {
        layout.setBackgroundColor(scheme.getColor(ColorKey.PROCESSING_SCREEN_BACKGROUND, getResources()));
        // SRC_ATOP tints only the drawn pixels of the spinner drawable, so its shape and
        // transparency are kept.
        pbLoader.getIndeterminateDrawable().setColorFilter(
                scheme.getColor(ColorKey.PROCESSING_SCREEN_PROGRESS, getResources()), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * No trigger view on this screen, so null is returned.
     */
    @Override
    protected final View findTriggerView(View view) {
        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(LayoutIds.processing, container, false);
        // The bar is looked up once and captured by the observer below, which reuses it on each
        // scheme change.
        ProgressBar pbLoader = layout.findViewById(FragmentIds.progressBar);

        // The colors are applied again each time the scheme emits, not just at creation, until
        // this view is destroyed.
        FaceSdk.getInstance().getSettings().getStateLiveData().observe(getViewLifecycleOwner(), scheme ->
                updateColors(layout, pbLoader, scheme));
        return layout;
    }
}
