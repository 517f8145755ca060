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

import com.ralnevio.facesdk.R;

import styling.ColorScheme;

import appearance.ColorKey;
import appearance.ThemeIconKey;
import appearance.ThemeLabelKey;

/**
 * Result screen with processing, retry and success layouts. Texts are set once at bind time, and
 * colours and icons are re-applied on every scheme change.
 */
public final class ResultScreenFragment extends BaseResultFragment {

    // ---- Screen state views (loading / content / error / success) ----

    private View retryView;           // content container (error screen)
    private View processingView;      // loading spinner container
    private View successView;         // success result container
    private View processingCloseView; // close button on the loading screen

    // ---- Retry-screen (error details) views ----

    // Retry (error) screen sub-views.
    private Button retryButton;
    private TextView retryTitleView; // retry screen title
    private TextView retrySubtitleView; // retry screen subtitle
    private ImageButton retryCloseButton; // retry screen close button
    private ProgressBar progressBar;       // the spinner itself
    private TextView processingTitleView;  // title on loading screen
    private TextView subjectHintView;      // retry hint: subject-related advice
    private TextView environmentHintView;  // retry hint: environment-related advice

    // ---- Success-screen views ----

    private ImageView successImageView; // success image

    private final Observer<ColorScheme> stateObserver = this::applyTheme;

    @Override
    protected View findTriggerView(View root) {
        // The base class wires this view to the close request.
        return root.findViewById(R.id.closeButton);
    }

    // =========================================================================
    // BaseUiFragment overrides
    // =========================================================================

    @Override
    protected void bindViews(View root) {
        // super runs first so the state views and the retry and primary button listeners are bound
        // before the lookups below.
        super.bindViews(root);

        // Derive processing view and its title from root
        this.processingView = root.findViewById(R.id.processingLayout);
        // processingView, retryView and successView are dereferenced unchecked, so the layout must
        // contain all three. Only the processing title is optional.
        this.processingTitleView = this.processingView.findViewById(
                R.id.processingTitle
        );
        if (this.processingTitleView != null) {
            this.processingTitleView.setText(
                    FaceSdk.getInstance().getLocalizedString(root.getContext(), this.presenter, R.string.processingTitle)
            );
        }

        // Derive retry-screen child views from root
        this.retryView = root.findViewById(R.id.retryLayout);
        // Title and subtitle are looked up here for their text and again below to keep references.
        TextView retryTitle = this.retryView.findViewById(R.id.retryTitle);
        retryTitle.setText(FaceSdk.getInstance().getLocalizedString(root.getContext(), this.presenter, R.string.retryTitle));
        TextView retrySubtitle = this.retryView.findViewById(R.id.retrySubtitle);
        retrySubtitle.setText(FaceSdk.getInstance().getLocalizedString(root.getContext(), this.presenter, R.string.retrySubtitle));
        this.subjectHintView = this.retryView.findViewById(R.id.subjectHint);
        this.subjectHintView.setText(FaceSdk.getInstance().getLocalizedString(root.getContext(), this.presenter, R.string.subjectHint));
        TextView hint = this.retryView.findViewById(R.id.environmentHint);
        hint.setText(FaceSdk.getInstance().getLocalizedString(root.getContext(), this.presenter, R.string.environmentHint));

        this.retryButton = this.retryView.findViewById(
                R.id.retryButton
        );
        this.retryButton.setText(FaceSdk.getInstance().getLocalizedString(root.getContext(), this.presenter, R.string.retryButton));
        // Looked up inside the retry layout, so this is that layout's close button even though the
        // id matches the trigger view's.
        this.retryCloseButton = this.retryView.findViewById(
                R.id.closeButton
        );


        // Store child-view references for later use
        this.retryTitleView = this.retryView.findViewById(R.id.retryTitle);
        this.retrySubtitleView = this.retryView.findViewById(R.id.retrySubtitle);

        this.successView = root.findViewById(R.id.successLayout);
        this.successImageView = this.successView.findViewById(
                R.id.successImage
        );
        this.processingCloseView = root.findViewById(
                R.id.processingCloseButton
        );

        FaceSdk.getInstance().getSettings().getStateLiveData().i(this, this.stateObserver);
    }

    /**
     * Runs on every scheme change. It dereferences progressBar and environmentHintView, which are
     * assigned only in s0 after bindViews returns. A scheme must therefore not be delivered before
     * s0 has finished.
     */
    private void applyTheme(ColorScheme s) {
        this.progressBar.getIndeterminateDrawable().setColorFilter(
                s.getColor(ColorKey.PROCESSING_SCREEN_PROGRESS, N()),
                PorterDuff.Mode.SRC_ATOP
        );
        this.processingTitleView.setTextColor(s.getColor(
                ColorKey.PROCESSING_SCREEN_TITLE,
                N()
        ));
        s.applyTextLabel(
                ThemeLabelKey.PROCESSING_SCREEN,
                t(),
                this.processingTitleView
        );
        this.processingView.setBackgroundColor(s.getColor(
                ColorKey.PROCESSING_SCREEN_BACKGROUND,
                N()
        ));
        this.retryView.setBackgroundColor(s.getColor(
                ColorKey.RETRY_SCREEN_BACKGROUND,
                N()
        ));
        s.applyTextIcon(
                this.subjectHintView,
                N(),
                ThemeIconKey.RETRY_SCREEN_HINT_SUBJECT
        );
        s.applyTextIcon(
                this.environmentHintView,
                N(),
                ThemeIconKey.RETRY_SCREEN_HINT_ENVIRONMENT
        );

        s.applyBackground(
                this.retryButton,
                N(),
                ColorKey.RETRY_SCREEN_RETRY_BUTTON_BACKGROUND
        );
        this.retryButton.setTextColor(s.getColor(
                ColorKey.RETRY_SCREEN_RETRY_BUTTON_TITLE,
                N()
        ));
        s.applyIconButton(
                this.retryCloseButton,
                N(),
                ThemeIconKey.RETRY_SCREEN_CLOSE_BUTTON
        );

        this.retryTitleView.setTextColor(s.getColor(
                ColorKey.RETRY_SCREEN_TITLE_LABEL_TEXT,
                N()
        ));
        this.retrySubtitleView.setTextColor(s.getColor(
                ColorKey.RETRY_SCREEN_SUBTITLE_LABEL_TEXT,
                N()
        ));
        // One colour lookup is shared by both hint labels, keeping them identical.
        int hintLabelsTextColor = s.getColor(
                ColorKey.RETRY_SCREEN_HINT_LABELS_TEXT,
                N()
        );
        this.subjectHintView.setTextColor(hintLabelsTextColor);
        this.environmentHintView.setTextColor(hintLabelsTextColor);

        s.applyTextLabel(
                ThemeLabelKey.RETRY_SCREEN_TITLE_LABEL,
                t(),
                this.retryTitleView
        );
        s.applyTextLabel(
                ThemeLabelKey.RETRY_SCREEN_SUBTITLE_LABEL,
                t(),
                this.retrySubtitleView
        );
        // Both hint labels use the same label style key.
        s.applyTextLabel(
                ThemeLabelKey.RETRY_SCREEN_HINT_LABELS,
                t(),
                this.subjectHintView
        );
        s.applyTextLabel(
                ThemeLabelKey.RETRY_SCREEN_HINT_LABELS,
                t(),
                this.environmentHintView
        );

        s.applyButtonLabel(
                ThemeLabelKey.RETRY_SCREEN_RETRY_BUTTON,
                t(),
                retryButton
        );

        // Styled only when it is an ImageButton. Any other view keeps its layout styling.
        if (this.processingCloseView instanceof ImageButton) {
            s.applyIconButton(
                    ((ImageButton) this.processingCloseView),
                    N(),
                    ThemeIconKey.PROCESSING_SCREEN_CLOSE_BUTTON
            );
        }
        this.successView.setBackgroundColor(s.getColor(
                ColorKey.SUCCESS_SCREEN_BACKGROUND,
                N()
        ));
        s.applyIcon(
                this.successImageView,
                N(),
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
        // Null means the cause is unknown. Both hints are shown and the event is logged.
        if (errorMsg == null) {
            errorMsg = new int[]{R.string.environmentHint, R.string.subjectHint};
            FaceSdk.getInstance().logger.error("Not defined error caught");
        }

        // Configure both hint views based on how many errors were reported.
        if (errorMsg.length == 1) {
            if (errorMsg[0] == R.string.environmentHint) {
                // Environment error only
                this.environmentHintView.setVisibility(View.VISIBLE);
                this.subjectHintView.setVisibility(View.GONE);
            } else {
                // Subject error only
                this.subjectHintView.setVisibility(View.VISIBLE);
                this.environmentHintView.setVisibility(View.GONE);
            }
        } else {
            this.subjectHintView.setVisibility(View.VISIBLE);
            this.environmentHintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View findPrimaryButton(View root) {
        // The processing close button receives onSecondButtonClick from the base bindViews.
        return root.findViewById(R.id.processingCloseButton);
    }

    @Override
    protected View findRetryButton(View root) {
        // The retry button receives the retry handler from the base bindViews.
        return root.findViewById(R.id.retryButton);
    }

    @Override
    protected View findLoadingView(View root) {
        // The loading state maps to the processing layout.
        return root.findViewById(R.id.processingLayout);
    }

    @Override
    protected View findContentView(View root) {
        // The content state maps to the retry layout, so showError reveals the retry screen.
        return root.findViewById(R.id.retryLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.result_fragment;
    }

    @Override
    protected View findCloseButton(View root) {
        // The whole success layout serves as the done view, so showSuccess toggles the entire
        // success screen.
        return root.findViewById(
                R.id.successLayout
        );
    }

    @Override
    public void onReset() {
        // Uses the same observer instance passed in bindViews, which is why it is kept in a final
        // field.
        FaceSdk.getInstance().getSettings().getStateLiveData().n(this.stateObserver);
    }

    // =========================================================================
    // Fragment lifecycle
    // =========================================================================

    @Override
    public View s0(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // super inflates and runs bindViews, so everything set there exists before the lookups
        // below.
        final View v = super.s0(inflater, container, savedInstanceState);
        if (v == null) {
            return null;
        }

        // subjectHintView is re-read from the root, replacing the one found in the retry layout.
        // environmentHintView and progressBar are assigned only here.
        this.subjectHintView = (TextView) v.findViewById(
                R.id.subjectHint
        );
        this.environmentHintView = (TextView) v.findViewById(
                R.id.environmentHint
        );
        this.progressBar = (ProgressBar) v.findViewById(
                R.id.progressBar
        );

        return v;
    }

}
