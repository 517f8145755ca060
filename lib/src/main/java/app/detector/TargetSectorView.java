/*
 * Draws the face oval on the inherited active rectangle and then the target sector arc over it.
 * The arc uses a thicker paint in the target colour. Both colours can be changed later, and each
 * change triggers a redraw. Sector geometry (startAngle, sectorAngle, sectorNumber) comes from
 * SectorOverlayView.
 */
package app.detector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Oval outline with the target sector drawn over it in the target colour.
 */
public final class TargetSectorView extends SectorOverlayView {

    private Paint ovalPaint;
    private Paint targetPaint;

    public TargetSectorView(Context context) {
        super(context);
    }

    @Override
    protected void setup() {
        ovalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ovalPaint.setStyle(Paint.Style.STROKE);
        ovalPaint.setStrokeWidth(strokeWidth);
        ovalPaint.setColor(Color.WHITE);
        // The target paint copies the oval paint's anti-aliasing, stroke style and width. It then
        // draws 1.5 times wider, so with a strokeWidth of 4 the arc is 6 px and stands out over
        // the oval.
        targetPaint = new Paint(ovalPaint);
        targetPaint.setStrokeWidth(strokeWidth * 1.5f);
        targetPaint.setColor(0xFF2F80ED);
    }

    public void setTargetSectorColor(int color) {
        targetPaint.setColor(color);
        invalidate();
    }

    public void setOvalColor(int color) {
        ovalPaint.setColor(color);
        invalidate();
    }

    /**
     * Sector numbers are 1-based: sector n starts at startAngle + (n - 1) sector angles.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (activeRect == null) {
            return;
        }
        // The oval is drawn first so the target arc paints over it.
        canvas.drawOval(activeRect, ovalPaint);
        // A sectorNumber of 0 or less shows only the oval. With a sectorAngle of 45, sector 3
        // spans startAngle+90 to startAngle+135 degrees.
        if (sectorNumber > 0) {
            canvas.drawArc(activeRect, startAngle + (sectorNumber - 1) * sectorAngle, sectorAngle, false, targetPaint);
        }
    }
}
