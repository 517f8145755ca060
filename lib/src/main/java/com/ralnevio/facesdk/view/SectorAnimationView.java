/*
 * Draws an arrow pointing from the view centre toward the middle of one sector, plus an optional
 * dot near the edge, pulsing outward. showSector sets the target and starts the pulse animator if
 * none is running. Each animator frame stores pulse and redraws. stopAnimation cancels and hides
 * the view. Angles, path and dotSize come from SectorOverlayView.
 */
package com.ralnevio.facesdk.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.detector.SectorOverlayView;

/**
 * Pulsing arrow from the oval centre toward one sector; with the indicator a dot marks the spot
 * to hold. Sized to the target oval by the activity.
 */
public final class SectorAnimationView extends SectorOverlayView {
    private Paint paint;

    /**
     * -1 means no sector chosen, and onDraw then draws nothing.
     */
    private int sector = -1;

    private boolean indicator;

    /**
     * Current animator value 0..1, which pushes the arrow outward.
     */
    private float pulse;

    private ValueAnimator animator;

    public SectorAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setup() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.WHITE);
    }

    /**
     * sector is the index 0..7 (sector number minus one).
     */
    public void showSector(int sector, boolean indicator) {
        this.sector = sector;
        this.indicator = indicator;
        // A running animator is kept, so switching sectors does not restart the pulse.
        if (animator == null) {
            startAnimation();
        }
        invalidate();
    }

    public void startAnimation() {
        setVisibility(View.VISIBLE);
        // This guard prevents a second animator, but the view is still made visible.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        // The animation runs 600 ms each way and reverses forever, so pulse goes 0 to 1 to 0 every
        // 1.2 s.
        animator.setDuration(600L);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(it -> {
            pulse = (Float) it.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            // Nulling the animator stops onDraw from drawing and lets the next start create a
            // fresh one.
            animator = null;
        }
        setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a running animator nothing is drawn, even when a sector is set.
        if (sector < 0 || animator == null) {
            return;
        }
        // The half sizes act as ellipse radii, so offsets scale separately in x and y.
        float rx = getWidth() / 2f;
        float ry = getHeight() / 2f;
        // The angle points at the sector's midpoint: index 2 with a sectorAngle of 45 gives
        // startAngle + 112.5 degrees.
        double angle = Math.toRadians(startAngle + (sector + 0.5f) * sectorAngle);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        // The tip moves from 0.55 to 0.85 of the radius as pulse goes from 0 to 1, and the tail
        // stays 0.35 behind. Pulse 0.5 gives a tip at 0.7 and a tail at 0.35.
        float tip = 0.55f + 0.3f * pulse;
        float tail = tip - 0.35f;
        float tipX = rx + cos * rx * tip;
        float tipY = ry + sin * ry * tip;
        // Head arms are 12% of the smaller radius: a 200x300 view gives rx 100, ry 150 and arms of
        // 12 px.
        float head = Math.min(rx, ry) * 0.12f;
        path.reset();
        path.moveTo(rx + cos * rx * tail, ry + sin * ry * tail);
        path.lineTo(tipX, tipY);
        // moveTo starts a separate subpath, so the V of the head is drawn apart from the shaft.
        // Its arms lie 2.6 rad on either side of the direction, pointing back from the tip.
        path.moveTo(tipX + (float) Math.cos(angle + 2.6) * head, tipY + (float) Math.sin(angle + 2.6) * head);
        path.lineTo(tipX, tipY);
        path.lineTo(tipX + (float) Math.cos(angle - 2.6) * head, tipY + (float) Math.sin(angle - 2.6) * head);
        canvas.drawPath(path, paint);
        if (indicator) {
            // The paint switches to fill for the dot and back to stroke, so the next frame's arrow
            // stays an outline.
            paint.setStyle(Paint.Style.FILL);
            // The dot centre lies dotSize inside the ellipse edge along the same direction.
            canvas.drawCircle(rx + cos * (rx - dotSize), ry + sin * (ry - dotSize), dotSize, paint);
            paint.setStyle(Paint.Style.STROKE);
        }
    }
}
