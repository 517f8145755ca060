/*
 * Animation callback that, when an animated vector drawable finishes, asks its overlay view to set
 * up its views.
 */
package app.detector;

import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

final class AnimatedVectorListener extends Animatable2Compat.AnimationCallback {
    final OverlayView owner;

    AnimatedVectorListener(OverlayView owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Drawable drawable) {
        super.onAnimationEnd(drawable);
        // Runs after the base callback, once per animation end.
        owner.onSetupViews();
    }
}
