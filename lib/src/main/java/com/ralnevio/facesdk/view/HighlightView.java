/*
 * Draws a glow drawable inside the oval bounds and fades it in and out. glowPaint is never drawn:
 * its alpha holds the fade state, which onDraw copies to the drawable. Starting either fade
 * cancels any running fade first, so only one animator drives the alpha.
 */
package com.ralnevio.facesdk.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import res.DrawableIds;

public final class HighlightView extends OvalBaseView {
  private Paint glowPaint;
  
  private Drawable glowDrawable;
  
  private ValueAnimator fadeInAnimator;
  
  private ValueAnimator fadeOutAnimator;
  
  /**
   * Value v from 1 to 30 maps to alpha 200*v/30: 6 at the start and 200 at the end.
   */
  private void onFadeInUpdate(ValueAnimator it) {
    int alpha = 200 * ((Integer)it.getAnimatedValue()).intValue() / 30;
    this.glowPaint.setAlpha(alpha);
    invalidate();
  }
  
  /**
   * The reverse of fade-in: v 1 gives 194 and v 30 gives 0, so it starts near 200 whatever the
   * current alpha is.
   */
  private void onFadeOutUpdate(ValueAnimator it) {
    int alpha = 200 - 200 * ((Integer)it.getAnimatedValue()).intValue() / 30;
    this.glowPaint.setAlpha(alpha);
    invalidate();
  }
  
  /**
   * Alpha 0 keeps the glow hidden until the first fade-in.
   */
  @Override
  protected final void init() {
    (this.glowPaint = new Paint()).setColor(Color.BLACK);
    this.glowPaint.setAlpha(0);
    this.glowDrawable = ContextCompat.getDrawable(getContext(), DrawableIds.GLOW_DRAWABLE);
  }
  
  public final void startFadeIn() {
    if (this.fadeInAnimator != null) {
      Animator animator = this.fadeInAnimator;
      if (animator != null) {
        animator.cancel();
        this.fadeInAnimator = null;
      } 
    } 
    if (this.fadeOutAnimator != null) {
      Animator animator = this.fadeOutAnimator;
      if (animator != null) {
        animator.cancel();
        this.fadeOutAnimator = null;
      } 
    } 
    // Fade-in takes 250 ms; fade-out below takes 100 ms.
    this.fadeInAnimator = ValueAnimator.ofInt(new int[] { 1, 30 });
    ValueAnimator it = this.fadeInAnimator;
    it.setDuration(250L);
    it.setInterpolator(new DecelerateInterpolator());
    it.addUpdateListener(it_ -> onFadeInUpdate(it_));
    this.fadeInAnimator.start();
  }
  
  public final void startFadeOut() {
    if (this.fadeInAnimator != null) {
      Animator animator = this.fadeInAnimator;
      if (animator != null) {
        animator.cancel();
        this.fadeInAnimator = null;
      } 
    } 
    if (this.fadeOutAnimator != null) {
      Animator animator = this.fadeOutAnimator;
      if (animator != null) {
        animator.cancel();
        this.fadeOutAnimator = null;
      } 
    } 
    this.fadeOutAnimator = ValueAnimator.ofInt(new int[] { 1, 30 });
    ValueAnimator it = this.fadeOutAnimator;
    it.setDuration(100L);
    it.setInterpolator(new DecelerateInterpolator());
    it.addUpdateListener(it_ -> onFadeOutUpdate(it_));
    this.fadeOutAnimator.start();
  }
  
  public HighlightView(Context context) {
    super(context);
    init();
  }
  
  @Override
  protected final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Nothing is drawn at alpha 0 or when the drawable is missing.
    if (this.glowPaint.getAlpha() > 0 && this.glowDrawable != null) {
      int n = this.glowPaint.getAlpha();
      this.glowDrawable.setAlpha(n);
      Drawable it = this.glowDrawable;
      it.draw(canvas);
    } 
  }
  
  @Override
  public void setOvalRectF(RectF rectF) {
    super.setOvalRectF(rectF);
    // A null rect keeps the drawable's previous bounds.
    if (this.glowDrawable != null && rectF != null) {
      this.glowDrawable.setBounds((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
    } 
  }
}
