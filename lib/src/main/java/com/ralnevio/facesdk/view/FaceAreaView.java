/*
 * Draws the face-capture area over a camera image: a colored overlay with an oval cut out, a
 * border, a target sector ring, sector views, hint and progress spinners and a glow. initOvalAreas
 * maps two image-space ovals into view coordinates. setStage, animateFaceFit and the show and hide
 * methods then animate the shared child views between the current oval and the target oval.
 * glowActive lets only one hint animation run at a time, and holdStill and stage decide the
 * border's color and width. setNumSectors rebuilds the sector views, which setCurrSector,
 * setTargetSector and setProgress then drive by index.
 */
package com.ralnevio.facesdk.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralnevio.facesdk.FaceSdk;

import java.util.ArrayList;

import app.detector.FaceMessage;
import app.detector.OverlayView;
import app.detector.PointPair;
import app.detector.ProcessingStage;
import app.detector.SectorView;
import app.detector.SpinnerView;
import app.detector.TargetSectorView;

import res.Attrs;
import res.Dimens;
import res.Styleable;

import styling.ColorScheme;

import appearance.ColorKey;

public final class FaceAreaView extends FrameLayout {
  /**
   * Filled only by setNumSectors; package-visible so SectorRevealAnimatorListener can show these
   * views when the oval transition ends.
   */
  final ArrayList<SectorView> sectorViews = new ArrayList<>();
  
  /**
   * Maps a zero-based sector index to its sector number, so index 2 becomes sector 3; its length
   * limits setNumSectors, setCurrSector and setTargetSector to eight sectors.
   */
  private final int[] sectorNumbers = new int[] { 1, 2, 3, 4, 5, 6, 7, 8 };

  private com.ralnevio.facesdk.view.OverlayView overlay;
  
  private BorderView borderView;
  
  TargetSectorView targetSectorView;
  
  SpinnerView hintView;
  
  private SpinnerView progressView;
  
  private HighlightView glowView;
  
  private int darkOverlayColor;
  
  private int lightOverlayColor;
  
  private boolean backgroundTransparent;
  
  private ProcessingStage stage = ProcessingStage.eFL_ProcessingStage_Normal;
  
  private boolean holdStill;
  
  private boolean tintEnabled;
  
  private int sectorActiveColor;
  
  private int strokeActiveColor;
  
  private int strokeNormalColor;
  
  /**
   * Image-to-view scale and source image size saved by initOvalAreas; animateFaceFit reuses them
   * to map the face square the same way as the ovals.
   */
  private float scaleX;
  
  private float scaleY;
  
  private int imageWidth;
  
  private int imageHeight;
  
  /**
   * Last index passed to setCurrSector; starts at -1 so the first valid index always applies.
   */
  private int currSector = -1;
  
  /**
   * Oval from the first entry given to initOvalAreas; animateFaceFit bases its hint geometry on
   * it, and setStage animates toward it outside the Normal stage.
   */
  private RectF ovalRect;

  /**
   * Oval from the second entry; used for the border, glow, hint indicators and the sector views
   * once they are revealed.
   */
  RectF targetOvalRect;
  
  /**
   * True from startGlow until stopGlow; while set, showHintIndicator and animateFaceFit do
   * nothing.
   */
  boolean glowActive;
  
  /**
   * Treats pp.second as the oval's center and pp.first as its half-width and half-height, scales
   * both into view units, then adds the offset that centers an image of imageWidth by imageHeight
   * in the view. Example: view width 1080, imageWidth 1000, scaleX 1, second.x 500 and first.x 200
   * give dx 40, left 340 and right 740. A null view yields an empty rect at the origin.
   */
  public static RectF toOvalRect(FaceAreaView view, PointPair pp, float scaleX, float scaleY, int imageWidth, int imageHeight) {
    if (view == null)
      return new RectF(0.0F, 0.0F, 0.0F, 0.0F); 
    float dx = (view.getWidth() - imageWidth) / 2.0F;
    float dy = (view.getHeight() - imageHeight) / 2.0F;
    return new RectF(dx + (pp.second.x - pp.first.x) * scaleX, dy + (pp.second.y - pp.first.y) * scaleY, dx + (pp.second.x + pp.first.x) * scaleX, dy + (pp.second.y + pp.first.y) * scaleY);
  }

  /**
   * Grows a circle about startOval's center, using its height as the full diameter: animated value
   * v from 1 to 60 gives diameter*v/60, so a 600 px oval starts at 10 px and ends at 600 px. The
   * overlay and border receive the same rect instance.
   */
  private void updateOvalSize(float diameter, RectF startOval, ValueAnimator it) {
    float newDiameter = diameter * ((Integer)it.getAnimatedValue()).intValue() / 60.0F;
    float newRadius = newDiameter / 2;
    RectF oval = new RectF(startOval.centerX() - newRadius, startOval.centerY() - newRadius, startOval.centerX() + newRadius, startOval.centerY() + newRadius);
    overlay.setOvalRectF(oval);
    borderView.setOvalRectF(oval);
    invalidate();
  }

  /**
   * Reads the dark and light overlay colors from the theme style and falls back to fixed values
   * when an attribute is absent; the TypedArray is recycled in finally even if a read throws.
   */
  private void initColors(Context context) {
    Resources.Theme theme = context.getTheme();
    TypedArray attrs = theme.obtainStyledAttributes(Styleable.FACE_AREA_STYLE, Attrs.FACE_AREA_ATTRS);
    try {
      int i = Color.parseColor("#A6000000");
      darkOverlayColor = attrs.getColor(Attrs.DARK_OVERLAY_COLOR, i);
      i = Color.parseColor("#F0FFFFFF");
      lightOverlayColor = attrs.getColor(Attrs.LIGHT_OVERLAY_COLOR, i);
    } finally {
      attrs.recycle();
    }
  }

  /**
   * Plays updateOvalSize over 250 ms with deceleration; the 1 to 60 range is a progress scale, not
   * a frame count.
   */
  private void animateOvalSize(RectF startOval) {
    if (startOval == null)
      return;
    float diameter = startOval.height();
    ValueAnimator a = ValueAnimator.ofInt(new int[] { 1, 60 });
    a.setDuration(250L);
    a.setInterpolator(new DecelerateInterpolator());
    a.addUpdateListener(it -> updateOvalSize(diameter, startOval, it));
    a.start();
  }

  /**
   * Interpolates the circle's diameter from startOval's height to that height plus
   * initialDiameter, about startOval's center. With start 400 and end 600, initialDiameter is 200
   * and v 30 gives 500. Unlike updateOvalSize, it also moves the target sector ring.
   */
  private void updateOvalAnimation(RectF startOval, float initialDiameter, ValueAnimator it) {
    float currentDiameter = initialDiameter * ((Integer)it.getAnimatedValue()).intValue() / 60.0F + startOval.height();
    float newRadius = currentDiameter / 2;
    RectF oval = new RectF(startOval.centerX() - newRadius, startOval.centerY() - newRadius, startOval.centerX() + newRadius, startOval.centerY() + newRadius);
    overlay.setOvalRectF(oval);
    targetSectorView.setOvalRectF(oval);
    borderView.setOvalRectF(oval);
    invalidate();
  }

  /**
   * initialDiameter is the height difference, negative when shrinking toward a smaller end oval;
   * the end oval supplies only its height, not its center or width. The second listener is built
   * from the caller's listener, both ovals and the fullRevelation flag.
   */
  final void animateOvalTransition(RectF startOval, RectF endOval, boolean fullRevelation, Animator.AnimatorListener animatorListener) {
    if (startOval == null || endOval == null)
      return;
    float targetDiameter = endOval.height();
    float startDiameter = startOval.height();
    float initialDiameter = targetDiameter - startDiameter;
    ValueAnimator a = ValueAnimator.ofInt(new int[] { 1, 60 });
    a.setDuration(250L);
    a.setInterpolator(new DecelerateInterpolator());
    a.addUpdateListener(it -> updateOvalAnimation(startOval, initialDiameter, it));
    a.addListener(new OvalTransitionAnimatorListener(animatorListener, endOval, startOval, this, fullRevelation));
    a.start();
  }

  /**
   * alpha runs from 1/60 to 1. For FitFaceIntoOval the hint keeps the oval's width and height
   * while its top-left corner slides from targetPos to ovalRect's corner. Otherwise the hint
   * scales about the oval's center from targetSizeRel to 1: with 0.5, alpha 0.5 gives 0.75 of the
   * oval size, and with 1.6 it shrinks from 1.6 to 1.
   */
  private void updateMessageAnimation(FaceMessage message, RectF targetPos, int width, int height, float targetSizeRel, int centerX, int centerY, ValueAnimator it) {
    float alpha = ((Integer)it.getAnimatedValue()).intValue() / 60.0F;
    if (message == FaceMessage.eFL_Message_FitFaceIntoOval) {
      int animX = (int)((ovalRect.left - targetPos.left) * alpha + targetPos.left);
      int animY = (int)((ovalRect.top - targetPos.top) * alpha + targetPos.top);
      RectF animRectF = new RectF(animX, animY, (animX + width), (animY + height));
      hintView.setOvalRectF(animRectF);
    } else {
      float currentSizeRel = targetSizeRel + alpha * (1.0F - targetSizeRel);
      float left = centerX - width / 2.0F * currentSizeRel;
      float top = centerY - height / 2.0F * currentSizeRel;
      float right = centerX + width / 2.0F * currentSizeRel;
      float bottom = centerY + height / 2.0F * currentSizeRel;
      RectF animRectF = new RectF(left, top, right, bottom);
      hintView.setOvalRectF(animRectF);
    } 
    hintView.invalidate();
  }

  /**
   * Shows the given view as a circle on the target oval's center with radius height/divisor, so
   * divisor 2 spans the full oval height and divisor 3 spans two thirds of it. Does nothing while
   * a glow is active or before the target oval exists. Otherwise it starts the glow first, which
   * then blocks repeat calls until stopGlow.
   */
  private void showHintIndicator(OverlayView hintView, float divisor) {
    if (this.glowActive || targetOvalRect == null)
      return; 
    startGlow();
    float radius = targetOvalRect.height() / divisor;
    RectF rectF = new RectF(targetOvalRect.centerX() - radius, targetOvalRect.centerY() - radius, targetOvalRect.centerX() + radius, targetOvalRect.centerY() + radius);
    hintView.setOvalRectF(rectF);
    hintView.setHighlightActive(true, rectF);
    hintView.setVisibility(View.VISIBLE);
    hintView.invalidate();
  }

  /**
   * All six children share one MATCH_PARENT params object and stack in the order they are added:
   * the glow is drawn lowest, progress sits under the overlay, and the hint view is on top of the
   * border and sector ring.
   */
  private void initViews() {
    ConstraintLayout layout = new ConstraintLayout(getContext());
    ViewGroup.LayoutParams startParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
    layout.setLayoutParams(startParams);
    this.overlay = new com.ralnevio.facesdk.view.OverlayView(getContext());
    this.borderView = new BorderView(getContext());
    this.targetSectorView = new TargetSectorView(getContext());
    this.hintView = new SpinnerView(getContext());
    this.progressView = new SpinnerView(getContext());
    this.glowView = new HighlightView(getContext());
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    this.overlay.setLayoutParams(params);
    this.progressView.setLayoutParams(params);
    this.borderView.setLayoutParams(params);
    this.targetSectorView.setLayoutParams(params);
    this.hintView.setLayoutParams(params);
    this.glowView.setLayoutParams(params);
    layout.addView(this.glowView);
    layout.addView(this.progressView);
    layout.addView(this.overlay);
    layout.addView(this.borderView);
    layout.addView(this.targetSectorView);
    layout.addView(this.hintView);
    addView(layout);
  }

  /**
   * Progress uses divisor 2, a circle as tall as the target oval.
   */
  public final void showProgressIndicator() {
    showHintIndicator(this.progressView, 2.0F);
  }

  /**
   * The border's color and width change only outside the Near stage, through setFaceHoldStill, but
   * the border animation starts in any stage.
   */
  public final void startHoldStill() {
    setFaceHoldStill(true);
    this.borderView.startHoldStillAnimation();
  }

  /**
   * The glow keeps the target oval instance current at this call; a later initOvalAreas assigns a
   * new rect and does not move an active glow.
   */
  public final void startGlow() {
    if (this.glowActive)
      return; 
    this.glowActive = true;
    HighlightView highlightView = this.glowView;
    RectF rectF = getOvalRectF();
    highlightView.setOvalRectF(rectF);
    this.glowView.startFadeIn();
  }

  public final void stopHoldStill() {
    setFaceHoldStill(false);
    this.borderView.stopHoldStillAnimation();
  }

  /**
   * Guarded so hideHintView and hideProgressView can both call it; only the first call starts a
   * fade-out.
   */
  public final void stopGlow() {
    if (!this.glowActive)
      return; 
    this.glowActive = false;
    this.glowView.startFadeOut();
  }

  public final void enableTint() {
    this.tintEnabled = true;
  }

  /**
   * Sets only the ring's count; setNumSectors rebuilds the sector views separately.
   */
  public final void setSectorCount(int sectorCount) {
    this.targetSectorView.setNumSectors(sectorCount);
  }

  /**
   * Saves the scale and image size before validating, so they change even when the list is
   * rejected. Requires exactly two PointPair entries: index 0 becomes ovalRect and index 1 becomes
   * targetOvalRect. Call it after layout, because toOvalRect reads the view's width and height.
   */
  public final void initOvalAreas(ArrayList ovalAreas, float scaleX, float scaleY, int srcWidth, int srcHeight) {
    this.scaleX = scaleX;
    this.scaleY = scaleY;
    this.imageWidth = srcWidth;
    this.imageHeight = srcHeight;
    if (ovalAreas == null || ovalAreas.size() != 2) {
      FaceSdk.getInstance().logger.error("Cannot init face area for empty oval area list");
      return;
    } 
    this.ovalRect = toOvalRect(this, (PointPair)ovalAreas.get(0), scaleX, scaleY, srcWidth, srcHeight);
    this.targetOvalRect = toOvalRect(this, (PointPair)ovalAreas.get(1), scaleX, scaleY, srcWidth, srcHeight);
  }

  /**
   * The border color follows the current holdStill state at once; sectorActiveColor is also kept
   * for sector views that setNumSectors creates later.
   */
  public final void applyColorScheme(ColorScheme colorScheme) {
    this.targetSectorView.setTargetSectorColor(colorScheme.getColor(ColorKey.CAMERA_SCREEN_SECTOR_TARGET, getResources()));
    this.targetSectorView.setOvalColor(colorScheme.getColor(ColorKey.CAMERA_SCREEN_STROKE_NORMAL, getResources()));
    this.strokeActiveColor = colorScheme.getColor(ColorKey.CAMERA_SCREEN_STROKE_ACTIVE, getResources());
    this.strokeNormalColor = colorScheme.getColor(ColorKey.CAMERA_SCREEN_STROKE_NORMAL, getResources());
    BorderView borderView = this.borderView;
    int i = this.holdStill ? this.strokeActiveColor : this.strokeNormalColor;
    borderView.setBorderColor(i);
    this.sectorActiveColor = colorScheme.getColor(ColorKey.CAMERA_SCREEN_SECTOR_ACTIVE, getResources());
    i = this.sectorViews.size();
    for (int j = 0; j < i; j++) {
      SectorView view = this.sectorViews.get(j);
      view.setColor(this.sectorActiveColor);
    } 
    invalidate();
  }

  /**
   * Returns false without animating while a glow is active or before initOvalAreas has set
   * ovalRect; otherwise it starts the glow and returns true. Only FitFaceIntoOval gets a start
   * rect, built from the face square in image coordinates and mapped like toOvalRect.
   */
  public final boolean animateFaceFit(RectF faceSquare, FaceMessage message, Animator.AnimatorListener animatorListener) {
    if (this.glowActive || this.ovalRect == null)
      return false; 
    startGlow();
    RectF targetPos = null;
    if (message == FaceMessage.eFL_Message_FitFaceIntoOval) {
      Point halfSize = new Point();
      halfSize.x = (int)faceSquare.width() / 2;
      halfSize.y = (int)faceSquare.height() / 2;
      Point center = new Point();
      center.x = (int)faceSquare.centerX();
      center.y = (int)faceSquare.centerY();
      float dx = (getWidth() - this.imageWidth) / 2.0F;
      float dy = (getHeight() - this.imageHeight) / 2.0F;
      targetPos = new RectF(dx + (center.x - halfSize.x) * this.scaleX, dy + (center.y - halfSize.y) * this.scaleY, dx + (center.x + halfSize.x) * this.scaleX, dy + (center.y + halfSize.y) * this.scaleY);
      targetPos.left = (getWidth() - targetPos.right);
      targetPos.right = (getWidth() - targetPos.left);
    } 
    // Size and center of ovalRect, truncated to whole pixels, feed the scaling branch of
    // updateMessageAnimation.
    int width = (int)(this.ovalRect.right - this.ovalRect.left);
    int height = (int)(this.ovalRect.bottom - this.ovalRect.top);
    int centerX = (int)(this.ovalRect.left + width / 2);
    int centerY = (int)(this.ovalRect.top + height / 2);
    // Start scale for the hint: half the oval size by default and 1.6 times for MoveAway, so for
    // MoveAway the hint shrinks onto the oval instead of growing.
    float targetSizeRel = 0.5F;
    if (message == FaceMessage.eFL_Message_MoveAway)
      targetSizeRel = 1.6F; 
    // Effectively final copies, because the lambda cannot capture targetSizeRel or targetPos after
    // they are reassigned.
    float _targetSizeRel = targetSizeRel;
    RectF _targetPos = targetPos;
    hintView.setVisibility(View.VISIBLE);
    ValueAnimator a = ValueAnimator.ofInt(new int[] { 1, 60 });
    a.setDuration(1000L);
    a.setInterpolator(new DecelerateInterpolator());
    a.addUpdateListener(it -> updateMessageAnimation(message, _targetPos, width, height, _targetSizeRel, centerX, centerY, it));
    a.addListener(new TargetHideAnimatorListener(this, animatorListener));
    a.start();
    return true;
  }

  /**
   * The stage is stored first, so in the Near stage the setFaceHoldStill call inside stopHoldStill
   * leaves the border color and width as they are. Normal returns the border to the target oval,
   * hides every sector and regrows the oval. Any other stage hides the border, shows the ring and
   * animates from targetOvalRect to ovalRect, after which SectorRevealAnimatorListener shows the
   * sectors.
   */
  public void setStage(ProcessingStage stage) {
    this.stage = stage;
    if (stage == ProcessingStage.eFL_ProcessingStage_Normal) {
      this.borderView.setOvalRectF(this.targetOvalRect);
      this.borderView.setVisibility(View.VISIBLE);
      int i = this.sectorViews.size();
      for (int j = 0; j < i; j++) {
        SectorView local = this.sectorViews.get(j);
        local.setVisibility(View.INVISIBLE);
        local.setOvalRectF(null);
      } 
      this.targetSectorView.setOvalRectF(null);
      this.targetSectorView.setVisibility(View.INVISIBLE);
      animateOvalSize(this.targetOvalRect);
      invalidate();
    } else {
      stopHoldStill();
      this.borderView.setOvalRectF(null);
      this.borderView.setVisibility(View.INVISIBLE);
      this.targetSectorView.setVisibility(View.VISIBLE);
      animateOvalTransition(this.targetOvalRect, this.ovalRect, true, new SectorRevealAnimatorListener(this));
    } 
  }

  /**
   * Clears the highlight, sets the view to GONE and stops the glow, which lets showHintIndicator
   * and animateFaceFit run again.
   */
  public final void hideHintView() {
    this.hintView.setHighlightActive(false, null);
    this.hintView.setVisibility(View.GONE);
    stopGlow();
  }

  public final void hideProgressView() {
    this.progressView.setHighlightActive(false, null);
    this.progressView.setVisibility(View.GONE);
    stopGlow();
  }

  /** Hides both the hint and the progress indicator. */
  public final void clearOverlay() {
    hideHintView();
    hideProgressView();
  }

  /**
   * With every oval cleared, the overlay paints its color over the whole view. glowActive is left
   * as it is, so a running glow still blocks hints until stopGlow.
   */
  public final void resetViews() {
    this.overlay.setOvalRectF(null);
    this.borderView.setOvalRectF(null);
    this.glowView.setOvalRectF(null);
    this.borderView.setVisibility(View.VISIBLE);
    int i = this.sectorViews.size();
    for (int j = 0; j < i; j++) {
      SectorView local = this.sectorViews.get(j);
      local.setVisibility(View.INVISIBLE);
      local.setOvalRectF(null);
    } 
    this.targetSectorView.setOvalRectF(null);
    this.targetSectorView.setVisibility(View.INVISIBLE);
    this.stage = ProcessingStage.eFL_ProcessingStage_Normal;
    invalidate();
  }

  /**
   * The target hint uses divisor 3, a circle two thirds of the target oval's height.
   */
  public final void showTargetIndicator() {
    showHintIndicator(this.hintView, 3.0F);
  }

  /**
   * Returns the target oval, not ovalRect.
   */
  public RectF getOvalRectF() {
    return this.targetOvalRect;
  }

  public int getOverlayColor() {
    return this.overlay.getOverlayColor();
  }

  /**
   * Redraws the overlay, border, ring and each sector together with this container; the hint,
   * progress and glow views redraw through their own invalidate calls.
   */
  @Override
  public final void invalidate() {
    super.invalidate();
    this.overlay.invalidate();
    this.borderView.invalidate();
    this.targetSectorView.invalidate();
    int i = this.sectorViews.size();
    for (int j = 0; j < i; j++) {
      SectorView view = this.sectorViews.get(j);
      view.invalidate();
    } 
  }

  public void setBackgroundOverlayTransparent(boolean transparent) {
    this.backgroundTransparent = transparent;
  }

  /**
   * Ignores indices outside 0 to 7 and repeated indices. Index i maps to sector number i + 1; the
   * matching sector gets state 0 and the others state 1, and every sector is told whether that
   * sector is the ring's target. Example: i 2 marks sector 3, and hasTarget is true if the ring's
   * target is also 3.
   */
  public void setCurrSector(int i) {
    if (i < 0 || i > 7 || this.currSector == i)
      return; 
    this.currSector = i;
    int sectorViewsSize = this.sectorViews.size();
    for (int j = 0; j < sectorViewsSize; j++) {
      SectorView sectorView = this.sectorViews.get(j);
      int sectorNumber = this.sectorNumbers[i];
      boolean hasTarget = (sectorNumber == this.targetSectorView.getSectorNumber());
      int state;
      if (sectorView.getSectorNumber() == sectorNumber) {
        state = 0;
      } else {
        state = 1;
      } 
      sectorView.setState(state, hasTarget);
      sectorView.invalidate();
    } 
  }

  /**
   * Ignored in the Near stage. Otherwise it stores the flag and switches the border around the
   * target oval between the active color with the hold-still width and the normal color with the
   * normal width.
   */
  public void setFaceHoldStill(boolean faceHoldStill) {
    if (this.stage == ProcessingStage.eFL_ProcessingStage_Near)
      return; 
    this.holdStill = faceHoldStill;
    BorderView borderView = this.borderView;
    int i = faceHoldStill ? this.strokeActiveColor : this.strokeNormalColor;
    borderView.setBorderColor(i);
    RectF rectF = this.targetOvalRect;
    float f = getResources().getDimension(faceHoldStill ? Dimens.HOLD_STILL_BORDER_WIDTH : Dimens.BORDER_WIDTH);
    borderView.updateBorder(rectF, f);
    borderView.invalidate();
  }

  /**
   * Without tint the themed colors apply. With tint, the fixed literals that initColors uses as
   * fallbacks replace them, so theme values are ignored. The transparency flag is passed on to the
   * overlay.
   */
  public void setLightState(boolean light) {
    String colorString;
    int overlayColor = this.darkOverlayColor;
    if (!this.tintEnabled) {
      if (light)
        overlayColor = this.lightOverlayColor; 
    } else {
      if (light) {
        colorString = "#F0FFFFFF";
      } else {
        colorString = "#A6000000";
      } 
      overlayColor = Color.parseColor(colorString);
    } 
    this.overlay.setOverlayColor(overlayColor, this.backgroundTransparent);
  }

  /**
   * Removes the previous container by its tag, so repeated calls replace the sectors instead of
   * stacking them. A sectorCount above 8 throws, because sectorNumbers has eight entries. New
   * sectors start at alpha 0, and the container is added after the main layout, so it draws above
   * it.
   */
  public void setNumSectors(int sectorCount) {
    View targetConstraintLayout = findViewWithTag("SectorsConstraintLayout");
    removeView(targetConstraintLayout);
    this.sectorViews.clear();
    ConstraintLayout sectorsConstraintLayout = new ConstraintLayout(getContext());
    sectorsConstraintLayout.setTag("SectorsConstraintLayout");
    ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
    sectorsConstraintLayout.setLayoutParams(layoutParams);
    for (int index = 0; index < sectorCount; ) {
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      SectorView view = new SectorView(getContext());
      view.setNumSectors(sectorCount);
      view.setSectorNumber(this.sectorNumbers[index]);
      view.setLayoutParams(params);
      view.setColor(this.sectorActiveColor);
      sectorsConstraintLayout.addView(view);
      view.setAlpha(0.0F);
      this.sectorViews.add(view);
      index++;
    } 
    addView(sectorsConstraintLayout);
    invalidate();
  }

  /**
   * Forwards the same progress value to the border and to each sector.
   */
  public void setProgress(float progress) {
    BorderView borderView = this.borderView;
    borderView.setProgress(progress);
    int j = this.sectorViews.size();
    for (int i2 = 0; i2 < j; i2++) {
      SectorView view = this.sectorViews.get(i2);
      view.setProgress(progress);
    } 
  }

  public void setRotation(int rotation) {}

  /**
   * The index goes through sectorNumbers, so it must be 0 to 7; every sector view is reset so none
   * keeps state from the previous target.
   */
  public void setTargetSector(int i) {
    this.targetSectorView.setSectorNumber(this.sectorNumbers[i]);
    this.targetSectorView.invalidate();
    int j = this.sectorViews.size();
    int i3 = j;
    for (int index = 0; index < i3; index++) {
      SectorView ssv = this.sectorViews.get(index);
      ssv.resetSector();
      ssv.invalidate();
    } 
  }

  /**
   * Colors are read before the child views exist; they reach the overlay only when setLightState
   * is called.
   */
  public FaceAreaView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    initColors(context);
    initViews();
  }
}
