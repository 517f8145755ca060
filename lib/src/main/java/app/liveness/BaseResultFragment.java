/*
 * Base for result screens that switch one inflated layout among a loading view, an error-content
 * view and a done view. onCreateView inflates the subclass layout and calls bindViews, which wires
 * the retry and primary buttons to the host and caches the three state views from the subclass
 * finders. showLoading, showError and showSuccess only change the visibility of those cached
 * views, so they must run after onCreateView. Button clicks reach the host through uiListener,
 * which BaseUiFragment sets in onAttach.
 */
package app.liveness;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.ralnevio.facesdk.LivenessCaptureActivity;
import com.ralnevio.facesdk.FaceSdk;

/**
 * Base result fragment covering:
 * - loading state
 * - success state
 * - error state
 */
public abstract class BaseResultFragment extends BaseUiFragment<CaptureUiListener> {

    /**
     * The three state views are set only by bindViews, so the show methods throw
     * NullPointerException if called before onCreateView or if a finder returned null.
     */
    private View loadingView;
    private View contentView;
    /**
     * Holds whatever findCloseButton returns; only showSuccess makes it visible, and neither
     * showLoading nor showError hides it again.
     */
    private View doneView;


    /**
     * Retry handler: casts the host to LivenessCaptureActivity and restarts the session, so a host
     * that implements UiListener but is another class makes the cast throw ClassCastException.
     */
    private void onTriggerClick(View v) {
        if (uiListener == null) {
            FaceSdk.getInstance().logger.error("BaseUiFragment#UiListener interface is not implemented in Activity");
            return;
        }
        ((LivenessCaptureActivity) uiListener).restartSession();
    }

    /**
     * Cancel handler with the same null check and the same cast as the retry handler.
     */
    private void onSecondButtonClick(View v) {
        if (uiListener == null) {
            FaceSdk.getInstance().logger.error("BaseUiFragment#UiListener interface is not implemented in Activity");
            return;
        }
        ((LivenessCaptureActivity) uiListener).onCancelClicked();
    }

    @Override
    protected void bindViews(View root) {
        // The superclass first wires the subclass's trigger view to notifyListener, then the
        // result-specific buttons are wired below.
        super.bindViews(root);
        View retryButton = findRetryButton(root);
        // A finder may return null for a layout without that button, and then no listener is
        // attached.
        if (retryButton != null) {
            retryButton.setOnClickListener(this::onTriggerClick);
        }
        View closeButton = findPrimaryButton(root);
        if (closeButton != null) {
            closeButton.setOnClickListener(this::onSecondButtonClick);
        }
        this.loadingView = findLoadingView(root);
        this.contentView = findContentView(root);
        this.doneView = findCloseButton(root);
    }

    /**
     * Empty hook that subclasses override to release what they registered.
     */
    public void onReset() {

    }

    /**
     * INVISIBLE rather than GONE keeps the content's layout space, so the screen does not reflow
     * between states.
     */
    public final void showLoading() {
        this.loadingView.setVisibility(View.VISIBLE);
        this.contentView.setVisibility(View.INVISIBLE);
    }

    /**
     * The subclass picks which messages to show before the content container becomes visible.
     */
    public final void showError(@StringRes int[] errorIds) {
        showErrorMessages(errorIds);
        this.loadingView.setVisibility(View.INVISIBLE);
        this.contentView.setVisibility(View.VISIBLE);
    }

    public final void showSuccess() {
        this.loadingView.setVisibility(View.INVISIBLE);
        this.contentView.setVisibility(View.INVISIBLE);
        this.doneView.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        final View v = inflater.inflate(this.getLayoutId(), container, false);
        bindViews(v);
        return v;
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void showErrorMessages(@StringRes int[] errorMessages);

    protected abstract View findPrimaryButton(View root);

    protected abstract View findRetryButton(View root);

    protected abstract View findLoadingView(View root);

    protected abstract View findContentView(View root);

    protected abstract View findCloseButton(View root);

}
