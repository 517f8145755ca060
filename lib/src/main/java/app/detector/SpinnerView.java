/*
 * Overlay view that fades itself in once its views are set up and takes its drawables from
 * DrawableIds resources. onSetupViews starts a 250 ms decelerating ValueAnimator whose steps from
 * 1 to 30 drive the view's alpha through updateAlpha. startAnimation plays the inherited
 * animatedIcon on its own.
 */
package app.detector;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import ta.DrawableIds;

public final class SpinnerView extends OverlayView {

    private ValueAnimator animator;

    public SpinnerView(Context context) {
        super(context);
    }

    @Override
    public final void setHighlightActive(boolean active, RectF rect) {
        super.setHighlightActive(active, rect);
    }

    @Override
    protected final void onSetupViews() {
        startFadeAnimation();
    }

    @Override
    protected final AnimatedVectorDrawableCompat createAnimatedIcon(Context context) {
        return AnimatedVectorDrawableCompat.create(context, DrawableIds.animatedIcon);
    }

    @Override
    protected final Drawable createFaceDrawable() {
        return ContextCompat.getDrawable(getContext(), DrawableIds.faceDrawable);
    }

    @Override
    protected final Drawable createFallbackDrawable() {
        return ContextCompat.getDrawable(getContext(), DrawableIds.fallbackDrawable);
    }

    /**
     * Restarts the fade-in of this view, cancelling any fade still running.
     */
    private void startFadeAnimation() {
        // Cancelling first stops two animators from writing alpha at the same time when setup runs
        // again.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        animator = ValueAnimator.ofInt(1, 30);
        animator.setDuration(250);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(this::updateAlpha);
        // OverlayAnimationListener receives the animator's lifecycle events.
        animator.addListener(new OverlayAnimationListener());
        animator.start();
    }

    // Maps the animated step (1..30) onto an alpha of up to 200.
    private void updateAlpha(ValueAnimator animation) {
        // Multiplying before dividing keeps integer precision: step 1 gives 200/30 = 6, step 15
        // gives 100, and step 30 reaches 200.
        int alpha = (int) animation.getAnimatedValue();
        setAlpha(alpha * 200 / 30);
        invalidate();
    }

    @Override
    protected final void startAnimation() {
        animatedIcon.start();
    }
}
