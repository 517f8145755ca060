package app.detector;

import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.b_2;

final class AnimatedVectorListener extends b_2 {
    final OverlayView owner;

    AnimatedVectorListener(OverlayView owner) {
        this.owner = owner;
    }

    /**
     * Runs the superclass handling first, then has the owner set up its views again.
     */
    @Override
    public final void b(Drawable drawable) {
        super.b(drawable);
        owner.onSetupViews();
    }
}
