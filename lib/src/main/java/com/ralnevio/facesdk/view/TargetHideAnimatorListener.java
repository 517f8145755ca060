/*
 * Cleans up after the face-fit hint animation in FaceAreaView, stopping the glow and hiding the
 * hint before the caller's listener hears of the end.
 */
package com.ralnevio.facesdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Runs when the face-fit hint animation ends; listener must be non-null.
 */
final class TargetHideAnimatorListener extends AnimatorListenerAdapter {
  TargetHideAnimatorListener(FaceAreaView view, Animator.AnimatorListener listener) {
    this.view = view;
    this.listener = listener;
  }
  
  @Override
  public final void onAnimationEnd(Animator animation) {
    super.onAnimationEnd(animation);
    this.view.stopGlow();
    this.view.hintView.setVisibility(View.GONE);
    Animator.AnimatorListener it = this.listener;
    // Only the end callback is passed on; start, cancel and repeat callbacks never reach the
    // caller's listener.
    it.onAnimationEnd(animation);
  }
  
  private final FaceAreaView view;
  
  private final Animator.AnimatorListener listener;
}
