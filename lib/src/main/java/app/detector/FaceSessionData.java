/*
 * Mutable holder with public fields only and no logic. Callers fill and read each field directly,
 * and nothing here checks the values.
 */
package app.detector;

import android.graphics.RectF;

public final class FaceSessionData {
    public String[] errors;
    public FaceMessage primaryResult;
    public ProcessingStage secondaryResult;
    public PartsHolder documentInfo;
    public RectF bounds;
    public float score;
    public String imageData;
    public int width;
    public int height;
    public int resultCode;
}
