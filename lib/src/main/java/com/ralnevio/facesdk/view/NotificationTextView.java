package com.ralnevio.facesdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import res.Attrs;

/**
 * Text line that fades in a hint and hides itself when the hint is cleared.
 */
public final class NotificationTextView extends AppCompatTextView {
  private String hintText = "";

  private final void initAttributes(Context context, AttributeSet attrs) {
    Resources.Theme theme = context.getTheme();
    TypedArray typedArray = theme.obtainStyledAttributes(attrs, Attrs.NOTIFICATION_ATTRS, 0, 0);
    try {
      setShowBlinkingAnimation(typedArray.getBoolean(Attrs.BLINKING_ANIMATION, false));
    } finally {
      typedArray.recycle();
    } 
  }

  public void setShowBlinkingAnimation(boolean blinkingAnimation) {}

  private void showText(String text) {
    setText(text);
    setVisibility(VISIBLE);
  }

  /**
   * An unchanged hint is ignored. Null or empty hides at once and cancels a pending fade. Otherwise
   * alpha fades to 1 over 250 ms and only then is the new text set and shown.
   */
  public void setHintText(String newText) {
    if (this.hintText != null && this.hintText.equals(newText))
      return; 
    this.hintText = newText;
    if (newText == null || newText.isEmpty()) {
      animate().cancel();
      setAlpha(0.0F);
      setVisibility(GONE);
    } else {
      animate().withEndAction(() -> showText(newText)).alpha(1.0F).setDuration(250L).start();
    } 
  }

  public NotificationTextView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    initAttributes(context, attributeSet);
  }
}
