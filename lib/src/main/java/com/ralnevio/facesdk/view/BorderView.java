/*
 * Draws the face oval border and a progress arc over it, and can pulse the border width while the
 * user must hold still. updateBorder supplies the oval rectangle and base width. The pulse
 * animator scales borderPaint from that base each frame, and stopping it restores the base width.
 * onDraw fades the border while progress is positive so the arc stands out.
 */
package com.ralnevio.facesdk.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ralnevio.facesdk.R;

/**
 * Oval border with a progress arc; while holding still its stroke pulses.
 */
final class BorderView extends OvalBaseView {
    private Paint borderPaint;

    private Paint progressPaint;

    /**
     * Base stroke width: the pulse multiplies it, and stop or a new updateBorder resets the paint
     * to it.
     */
    private float borderWidth;

    private float progress;

    private ValueAnimator holdStillAnimator;

    BorderView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        borderWidth = getResources().getDimension(R.dimen.borderWidth);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(Color.WHITE);
        // The progress paint copies the border's current style, width and colour, then adds round
        // ends to the arc.
        progressPaint = new Paint(borderPaint);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    void setBorderColor(int color) {
        borderPaint.setColor(color);
        progressPaint.setColor(color);
        invalidate();
    }

    void updateBorder(RectF rect, float width) {
        setOvalRectF(rect);
        // Because the running pulse reads borderWidth on every frame, a new width takes effect
        // within the current animation.
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        progressPaint.setStrokeWidth(width);
    }

    /**
     * progress 0..1 is drawn clockwise from the top of the oval.
     */
    void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    void startHoldStillAnimation() {
        // Stopping first makes sure only one animator ever drives borderPaint.
        stopHoldStillAnimation();
        // The scale goes from 1 to 1.6 over 500 ms and back, repeating forever, so a 4 px border
        // pulses between 4 and 6.4 px.
        holdStillAnimator = ValueAnimator.ofFloat(1f, 1.6f);
        holdStillAnimator.setDuration(500L);
        holdStillAnimator.setRepeatMode(ValueAnimator.REVERSE);
        holdStillAnimator.setRepeatCount(ValueAnimator.INFINITE);
        holdStillAnimator.addUpdateListener(it -> {
            // Only the border is widened; the progress arc keeps its width.
            borderPaint.setStrokeWidth(borderWidth * (Float) it.getAnimatedValue());
            invalidate();
        });
        holdStillAnimator.start();
    }

    void stopHoldStillAnimation() {
        if (holdStillAnimator != null) {
            holdStillAnimator.cancel();
            holdStillAnimator = null;
        }
        // The exact base width is restored even when cancelled mid-pulse, for example from 5.2
        // back to 4.
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    /**
     * With progress the full border is drawn faint and the progress arc over it opaque.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect = getOvalRectF();
        if (rect == null) {
            return;
        }
        // The colour's alpha is saved so it can be put back after the faint pass. With alpha 255,
        // the border draws at 127 and is then restored.
        int alpha = Color.alpha(borderPaint.getColor());
        if (progress > 0f) {
            borderPaint.setAlpha(alpha / 2);
        }
        canvas.drawOval(rect, borderPaint);
        borderPaint.setAlpha(alpha);
        if (progress > 0f) {
            // -90 degrees is the top of the oval. Progress 0.25 sweeps 90 degrees clockwise on
            // screen, ending at the right side, because y grows downward.
            canvas.drawArc(rect, -90f, 360f * progress, false, progressPaint);
        }
    }
}
