/*
 * Base view for an oval overlay split into equal angular sectors. The constructor reads the dot
 * size, padding and stroke width from dimension resources and then calls the subclass's setup.
 * setOvalRectF derives a padded oval rectangle and a wider outer rectangle from the face
 * rectangle, and setNumSectors sets the angle of each sector. Subclasses draw with the shared path
 * and these fields.
 */
package app.detector;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import res.Dimens;

public abstract class SectorOverlayView extends View {

    protected final Path path = new Path();
    protected RectF activeRect;
    protected RectF ovalRect;
    protected RectF outerRect;
    protected final float ovalPadding;
    protected final float strokeWidth;
    protected final float dotSize;
    protected float sectorAngle;
    /**
     * -1 means no sector is selected. It is also restored when the oval is cleared.
     */
    protected int sectorNumber = -1;
    /**
     * Starts the sectors half of a 45 degree step off the horizontal axis.
     */
    protected float startAngle = 1 * 22.5f;

    public SectorOverlayView(Context context) {
        this(context, null);
    }

    public SectorOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotSize = context.getResources().getDimension(Dimens.dotSize);
        ovalPadding = context.getResources().getDimension(Dimens.ovalPadding);
        strokeWidth = context.getResources().getDimension(Dimens.strokeWidth);
        setup();
    }

    /**
     * Called from the base constructor, so subclass field initializers have not yet run when it
     * executes.
     */
    protected abstract void setup();

    public int getSectorNumber() {
        return sectorNumber;
    }

    public void setNumSectors(int numSectors){
        // For example, 16 sectors give 22.5 degrees each; 0 gives an infinite angle because this
        // is float division.
        sectorAngle = 360f / numSectors;
    }

    public void setOvalRectF(RectF rectF) {
        // Clearing drops the oval and active rectangles and resets the sector, but leaves
        // outerRect as it was.
        if (rectF == null) {
            ovalRect = null;
            activeRect = null;
            sectorNumber = -1;
        } else {

            float halfStroke = strokeWidth / 2;
            // Each side grows by the padding plus half the stroke, so the stroke is drawn fully
            // outside the padded area. With a padding of 10 and a stroke of 8, each side moves out
            // by 14.
            ovalRect = new RectF(rectF.left - ovalPadding - halfStroke,
                    rectF.top - ovalPadding - halfStroke,
                    rectF.right + ovalPadding + halfStroke,
                    rectF.bottom + ovalPadding + halfStroke);

            // The outer rectangle lies a further 0.9 stroke widths out: 7.2 for a stroke of 8.
            float padding2 = strokeWidth * 0.9f;
            outerRect = new RectF(ovalRect.left - padding2,
                    ovalRect.top - padding2,
                    ovalRect.right + padding2,
                    ovalRect.bottom + padding2);
            activeRect = ovalRect;
        }
    }

    public void setSectorNumber(int sectorNumber) {
        this.sectorNumber = sectorNumber;
    }
}
