/*
 * When the oval transition ends, gives the ring and each sector view the target oval and makes the
 * sectors visible.
 */
package com.ralnevio.facesdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.detector.SectorView;

final class SectorRevealAnimatorListener extends AnimatorListenerAdapter {
  SectorRevealAnimatorListener(FaceAreaView view) {
    this.view = view;
  }
  
  @Override
  public final void onAnimationEnd(Animator animation) {
    super.onAnimationEnd(animation);
    this.view.targetSectorView.setOvalRectF(this.view.targetOvalRect);
    int i = this.view.sectorViews.size();
    for (int j = 0; j < i; j++) {
      SectorView it = this.view.sectorViews.get(j);
      it.setVisibility(View.VISIBLE);
      it.setOvalRectF(this.view.targetOvalRect);
    } 
  }
  
  /**
   * Held so the end callback can reach the sector views and the target oval.
   */
  private final FaceAreaView view;
}
