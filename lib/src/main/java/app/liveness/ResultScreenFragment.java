/*
 * Concrete result screen that maps the base loading, error-content and done states onto the
 * processing, retry and success containers of one layout. Setup is split: the base onCreateView
 * runs bindViews, which finds and localizes most views and registers stateObserver, and this
 * class's onCreateView then sets subjectHintView, environmentHintView and progressBar. applyTheme
 * colors and styles all three screens on each scheme the settings LiveData delivers, and onReset
 * removes that observer. showErrorMessages chooses which retry hints are visible from the reported
 * string ids.
 */
package app.liveness;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.Observer;

import com.ralnevio.facesdk.FaceSdk;

import res.FragmentIds;
import res.LayoutIds;
import res.StringIds;

import styling.ColorScheme;

import appearance.ColorKey;
import appearance.ThemeIconKey;
import appearance.ThemeLabelKey;

public final class ResultScreenFragment extends BaseResultFragment {

    // ---- Screen state views (loading / content / error / success) ----

    private View retryView;           // content container (error screen)
    /**
     * Same view as the base loadingView, since both look up processingLayout.
     */
    private View processingView;      // loading spinner container
    /**
     * Same view the base class stores as doneView through findCloseButton.
     */
    private View successView;         // success result container
    /**
     * Same view findPrimaryButton returns, so the base class has already wired it to
     * onCancelClicked.
     */
    private View processingCloseView; // close button on the loading screen

    // ---- Retry-screen (error details) views ----

    // Retry (error) screen sub-views.
    private Button retryButton;
    private TextView retryTitleView; // retry screen title
    private TextView retrySubtitleView; // retry screen subtitle
    private ImageButton retryCloseButton; // retry screen close button
    private ProgressBar progressBar;       // the spinner itself
    private TextView processingTitleView;  // title on loading screen
    /**
     * Set first in bindViews from retryView, then again in onCreateView from the root view.
     */
    private TextView subjectHintView;      // retry hint: subject-related advice
    private TextView environmentHintView;  // retry hint: environment-related advice

    // ---- Success-screen views ----

    private ImageView successImageView; // success image

    /**
     * Kept in a field so onReset removes the same instance that bindViews registered.
     */
    private final Observer<ColorScheme> stateObserver = this::applyTheme;

    @Override
    protected View findTriggerView(View root) {
        // The same id is used inside retryView to find retryCloseButton.
        return root.findViewById(FragmentIds.closeButton);
    }

    // =========================================================================
    // BaseUiFragment overrides
    // =========================================================================

    @Override
    protected void bindViews(View root) {
        // The superclass wires the trigger, retry and primary buttons and caches the base state
        // views before the lookups below.
        super.bindViews(root);

        // Derive processing view and its title from root
        this.processingView = root.findViewById(FragmentIds.processingLayout);
        // processingView is dereferenced without a check, so the layout must contain
        // processingLayout; its title may be missing and is checked.
        this.processingTitleView = this.processingView.findViewById(
                FragmentIds.processingTitle
        );
        if (this.processingTitleView != null) {
            this.processingTitleView.setText(
                    FaceSdk.getInstance().getLocalizedString(root.getContext(), this.presenter, StringIds.processingTitle)
            );
        }

        // Derive retry-screen child views from root
        this.retryView = root.findViewById(FragmentIds.retryLayout);
        // Title and subtitle are found here as locals for their text and again below into fields
        // for theming; both lookups search the same container.
        TextView retryTitle = this.retryView.findViewById(FragmentIds.retryTitle);
        retryTitle.setText(FaceSdk.getInstance().getLocalizedString(root.getContext(), this.presenter, StringIds.retryTitle));
        TextView retrySubtitle = this.retryView.findViewById(FragmentIds.retrySubtitle);
        retrySubtitle.setText(FaceSdk.getInstance().getLocalizedString(root.getContext(), this.presenter, StringIds.retrySubtitle));
        this.subjectHintView = this.retryView.findViewById(FragmentIds.subjectHint);
        this.subjectHintView.setText(FaceSdk.getInstance().getLocalizedString(root.getContext(), this.presenter, StringIds.subjectHint));
        // The environment hint is only a local here; its field is assigned in onCreateView.
        TextView hint = this.retryView.findViewById(FragmentIds.environmentHint);
        hint.setText(FaceSdk.getInstance().getLocalizedString(root.getContext(), this.presenter, StringIds.environmentHint));

        // Same view that findRetryButton returned, so its restart listener is already attached and
        // only the text is set here.
        this.retryButton = this.retryView.findViewById(
                FragmentIds.retryButton
        );
        this.retryButton.setText(FaceSdk.getInstance().getLocalizedString(root.getContext(), this.presenter, StringIds.retryButton));
        this.retryCloseButton = this.retryView.findViewById(
                FragmentIds.closeButton
        );


        // Store child-view references for later use
        this.retryTitleView = this.retryView.findViewById(FragmentIds.retryTitle);
        this.retrySubtitleView = this.retryView.findViewById(FragmentIds.retrySubtitle);

        // The success image is taken from inside the success container, which must exist in the
        // layout.
        this.successView = root.findViewById(FragmentIds.successLayout);
        this.successImageView = this.successView.findViewById(
                FragmentIds.successImage
        );
        this.processingCloseView = root.findViewById(
                FragmentIds.processingCloseButton
        );

        // Because the owner is the fragment, LiveData delivers only once it is started, which
        // comes after onCreateView has set the fields applyTheme needs.
        FaceSdk.getInstance().getSettings().getStateLiveData().observe(this, this.stateObserver);
    }

    /**
     * Runs on every scheme change. It dereferences progressBar and environmentHintView, which are
     * assigned only in onCreateView after bindViews returns. A scheme must therefore not be delivered before
     * onCreateView has finished.
     */
    private void applyTheme(ColorScheme s) {
        // SRC_ATOP keeps the spinner drawable's shape and alpha while replacing its color with the
        // scheme's progress color.
        this.progressBar.getIndeterminateDrawable().setColorFilter(
                s.getColor(ColorKey.PROCESSING_SCREEN_PROGRESS, getResources()),
                PorterDuff.Mode.SRC_ATOP
        );
        // Checked because bindViews tolerates a layout without a processing title.
        if (this.processingTitleView != null) {
            this.processingTitleView.setTextColor(s.getColor(
                    ColorKey.PROCESSING_SCREEN_TITLE,
                    getResources()
            ));
            s.applyTextLabel(
                    ThemeLabelKey.PROCESSING_SCREEN,
                    getContext(),
                    this.processingTitleView
            );
        }
        this.processingView.setBackgroundColor(s.getColor(
                ColorKey.PROCESSING_SCREEN_BACKGROUND,
                getResources()
        ));
        this.retryView.setBackgroundColor(s.getColor(
                ColorKey.RETRY_SCREEN_BACKGROUND,
                getResources()
        ));
        // Each hint label gets its own icon key: subject advice and environment advice.
        s.applyTextIcon(
                this.subjectHintView,
                getResources(),
                ThemeIconKey.RETRY_SCREEN_HINT_SUBJECT
        );
        s.applyTextIcon(
                this.environmentHintView,
                getResources(),
                ThemeIconKey.RETRY_SCREEN_HINT_ENVIRONMENT
        );

        s.applyBackground(
                this.retryButton,
                getResources(),
                ColorKey.RETRY_SCREEN_RETRY_BUTTON_BACKGROUND
        );
        this.retryButton.setTextColor(s.getColor(
                ColorKey.RETRY_SCREEN_RETRY_BUTTON_TITLE,
                getResources()
        ));
        s.applyIconButton(
                this.retryCloseButton,
                getResources(),
                ThemeIconKey.RETRY_SCREEN_CLOSE_BUTTON
        );

        this.retryTitleView.setTextColor(s.getColor(
                ColorKey.RETRY_SCREEN_TITLE_LABEL_TEXT,
                getResources()
        ));
        this.retrySubtitleView.setTextColor(s.getColor(
                ColorKey.RETRY_SCREEN_SUBTITLE_LABEL_TEXT,
                getResources()
        ));
        // One color is read once and used for both hint labels.
        int hintLabelsTextColor = s.getColor(
                ColorKey.RETRY_SCREEN_HINT_LABELS_TEXT,
                getResources()
        );
        this.subjectHintView.setTextColor(hintLabelsTextColor);
        this.environmentHintView.setTextColor(hintLabelsTextColor);

        s.applyTextLabel(
                ThemeLabelKey.RETRY_SCREEN_TITLE_LABEL,
                getContext(),
                this.retryTitleView
        );
        s.applyTextLabel(
                ThemeLabelKey.RETRY_SCREEN_SUBTITLE_LABEL,
                getContext(),
                this.retrySubtitleView
        );
        s.applyTextLabel(
                ThemeLabelKey.RETRY_SCREEN_HINT_LABELS,
                getContext(),
                this.subjectHintView
        );
        s.applyTextLabel(
                ThemeLabelKey.RETRY_SCREEN_HINT_LABELS,
                getContext(),
                this.environmentHintView
        );

        s.applyTextLabel(
                ThemeLabelKey.RETRY_SCREEN_RETRY_BUTTON,
                getContext(),
                retryButton
        );

        // The processing close view is styled only if it is an ImageButton, since applyIconButton
        // takes that type.
        if (this.processingCloseView instanceof ImageButton) {
            s.applyIconButton(
                    ((ImageButton) this.processingCloseView),
                    getResources(),
                    ThemeIconKey.PROCESSING_SCREEN_CLOSE_BUTTON
            );
        }
        // The success container gets its background from the scheme, like the processing and retry
        // containers above.
        this.successView.setBackgroundColor(s.getColor(
                ColorKey.SUCCESS_SCREEN_BACKGROUND,
                getResources()
        ));
        s.applyIconButton(
                this.successImageView,
                getResources(),
                ThemeIconKey.SUCCESS_SCREEN_IMAGE
        );
    }

    /**
     * Shows the hint views matching the given messages.
     *
     * @param errorMsg string ids of the reported errors; null shows both hints.
     */
    @Override
    protected void showErrorMessages(@StringRes int[] errorMsg) {
        // null is replaced by both hint ids and logged, so it falls into the branch below that
        // shows both hints.
        if (errorMsg == null) {
            errorMsg = new int[]{StringIds.environmentHint, StringIds.subjectHint};
            FaceSdk.getInstance().logger.error("Not defined error caught");
        }

        // Configure both hint views based on how many errors were reported.
        if (errorMsg.length == 1) {
            // A single id shows one hint: exactly environmentHint shows only the environment hint,
            // and any other single id, such as subjectHint, shows only the subject hint.
            if (errorMsg[0] == StringIds.environmentHint) {
                // Environment error only
                this.environmentHintView.setVisibility(View.VISIBLE);
                this.subjectHintView.setVisibility(View.GONE);
            } else {
                // Subject error only
                this.subjectHintView.setVisibility(View.VISIBLE);
                this.environmentHintView.setVisibility(View.GONE);
            }
        } else {
            // Reached for zero ids or two or more; both hints are shown whatever the values are.
            this.subjectHintView.setVisibility(View.VISIBLE);
            this.environmentHintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View findPrimaryButton(View root) {
        // The base class wires this processing-screen close button to onCancelClicked.
        return root.findViewById(FragmentIds.processingCloseButton);
    }

    @Override
    protected View findRetryButton(View root) {
        // The base class wires this button to restartSession.
        return root.findViewById(FragmentIds.retryButton);
    }

    @Override
    protected View findLoadingView(View root) {
        // The loading state is the processing screen and the content state is the retry screen.
        return root.findViewById(FragmentIds.processingLayout);
    }

    @Override
    protected View findContentView(View root) {
        return root.findViewById(FragmentIds.retryLayout);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.resultFragment;
    }

    @Override
    protected View findCloseButton(View root) {
        // Returns the success container, so showSuccess reveals the whole success screen.
        return root.findViewById(
                FragmentIds.successLayout
        );
    }

    @Override
    public void onReset() {
        // Only the scheme observer is removed; later scheme changes no longer restyle this screen
        // until bindViews registers it again.
        FaceSdk.getInstance().getSettings().getStateLiveData().removeObserver(this.stateObserver);
    }

    // =========================================================================
    // Fragment lifecycle
    // =========================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass inflates the layout and runs bindViews, which has already registered the
        // observer by the time this returns.
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        if (v == null) {
            return null;
        }

        // These three fields are assigned only after bindViews, with casts from the root view's
        // lookups.
        this.subjectHintView = (TextView) v.findViewById(
                FragmentIds.subjectHint
        );
        this.environmentHintView = (TextView) v.findViewById(
                FragmentIds.environmentHint
        );
        this.progressBar = (ProgressBar) v.findViewById(
                FragmentIds.progressBar
        );

        return v;
    }

}
