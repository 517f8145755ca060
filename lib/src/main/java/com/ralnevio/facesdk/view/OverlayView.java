/*
 * Paints the overlay color over the view except inside the oval and adds a 1 px anti-aliased
 * outline on the oval's edge; with no oval, the color covers the whole view. strokePaint carries
 * the overlay color for both the outline and the fill, while fillPaint stays fully transparent.
 */
package com.ralnevio.facesdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

final class OverlayView extends OvalBaseView {
  private Paint strokePaint;
  
  private Paint fillPaint;
  
  private final Path overlayPath = new Path();
  
  @Override
  protected final void init() {
    (this.fillPaint = new Paint()).setColor(Color.BLACK);
    this.fillPaint.setAlpha(0);
    (this.strokePaint = new Paint()).setColor(Color.BLACK);
    Paint paint = this.strokePaint;
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(1.0F);
  }
  
  /**
   * When the background is not transparent, alpha is forced to 255 whatever the given color's
   * alpha is; otherwise the color's own alpha is kept.
   */
  final void setOverlayColor(int color, boolean backgroundTransparent) {
    this.strokePaint.setColor(color);
    if (!backgroundTransparent)
      this.strokePaint.setAlpha(255); 
    invalidate();
  }
  
  public final int getOverlayColor() {
    return this.strokePaint.getColor();
  }
  
  public OverlayView(Context context) {
    super(context);
    init();
  }
  
  @Override
  protected final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (getOvalRectF() != null) {
      this.overlayPath.reset();
      this.overlayPath.addOval(getOvalRectF(), Path.Direction.CW);
      // The inverse fill selects everything outside the oval; clipping to this path makes the
      // drawColor below skip the inside of the oval.
      this.overlayPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
      canvas.drawOval(getOvalRectF(), this.strokePaint);
      canvas.drawPath(this.overlayPath, this.fillPaint);
      canvas.clipPath(this.overlayPath);
    } 
    canvas.drawColor(this.strokePaint.getColor());
  }
}
