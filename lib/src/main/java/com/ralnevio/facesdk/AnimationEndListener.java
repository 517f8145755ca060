/*
 * When an animation ends, runs the adapter's default end handling and then hands the given
 * activity to BaseFaceActivity's static finish step.
 */
package com.ralnevio.facesdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class AnimationEndListener extends AnimatorListenerAdapter {
    final BaseFaceActivity activity;

    AnimationEndListener(BaseFaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        BaseFaceActivity.finishAnimation(activity);
    }
}
