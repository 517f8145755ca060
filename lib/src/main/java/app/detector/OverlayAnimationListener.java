/*
 * Listens for animation end and only defers to the adapter's default, doing nothing more.
 */
package app.detector;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class OverlayAnimationListener extends AnimatorListenerAdapter {
   @Override
   public final void onAnimationEnd(Animator animator) {
      super.onAnimationEnd(animator);
   }
}
