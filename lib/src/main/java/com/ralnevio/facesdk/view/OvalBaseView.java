/*
 * Base for views drawn around a shared oval rect; it stores the rect and calls the subclass's init
 * during construction.
 */
package com.ralnevio.facesdk.view;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

abstract class OvalBaseView extends View {
  private RectF ovalRect;
  
  protected abstract void init();

  public RectF getOvalRectF() {
    return this.ovalRect;
  }
  
  public void setOvalRectF(RectF rectF) {
    this.ovalRect = rectF;
  }
  
  public OvalBaseView(Context context) {
    super(context);
    // init runs before the subclass's field initializers, so it must not use them; OverlayView's
    // path is still null at this point.
    init();
  }
}
