/*
 * Draws one sector as an arc on the inherited outer rectangle. Its opacity is set by state and its
 * sweep by the target progress. setState and setProgress both recompute the alpha. The colour,
 * progress and state setters feed onDraw, which uses the angles and rectangles inherited from
 * SectorOverlayView.
 */
package app.detector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One sector arc outside the oval. The sector the face is in is opaque, the others faint; on the
 * target sector the arc fills with the progress.
 */
public final class SectorView extends SectorOverlayView {

    private Paint paint;
    /**
     * 0: the face is in this sector, 1: in another one, -1: not known yet (nothing shown).
     */
    private int state = -1;
    /**
     * True only while this sector is the target. It makes the arc sweep follow progress instead of
     * drawing fully.
     */
    private boolean hasTarget;
    private float progress;

    public SectorView(Context context) {
        super(context);
    }

    @Override
    protected void setup() {
        // The paint takes the inherited strokeWidth at setup time and draws round-capped outlines.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setState(int state, boolean hasTarget) {
        this.state = state;
        this.hasTarget = hasTarget;
        updateAlpha();
    }

    public void setProgress(float progress) {
        // Progress is clamped to 0..1, so 1.4 is drawn as a full sector and -0.2 as an empty one.
        this.progress = Math.max(0f, Math.min(1f, progress));
        updateAlpha();
        invalidate();
    }

    public void resetSector() {
        this.progress = 0f;
        // This does not call invalidate or updateAlpha, and it keeps state, so the change shows at
        // the next redraw or setter call.
        this.hasTarget = false;
    }

    private void updateAlpha() {
        // A state of -1 gives alpha 0, so the arc is invisible even though onDraw still paints it.
        setAlpha(state == 0 ? 1f : state == 1 ? 0.3f : 0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until both rectangles exist and a 1-based sector number is set.
        if (outerRect == null || activeRect == null || sectorNumber < 1) {
            return;
        }
        // The sweep is partial only on the target sector the face is in. With a sectorAngle of 45
        // and progress 0.5, the arc sweeps 22.5 degrees.
        float sweep = state == 0 && hasTarget ? sectorAngle * progress : sectorAngle;
        canvas.drawArc(outerRect, startAngle + (sectorNumber - 1) * sectorAngle, sweep, false, paint);
    }
}
