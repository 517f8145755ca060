/*
 * Fills one Face and returns that same instance from build. Setters called after build still
 * change the Face already handed out, so reusing a builder alters earlier faces.
 */
package fb;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

public final class FaceBuilder {
    private final Face face = new Face();

    public FaceBuilder set(int faceIndex, Double rotationAngle, ArrayList<Point> landmarks, Rect roi, Rect originalRect) {
        face.index = faceIndex;
        face.rotationAngle = rotationAngle;
        face.landmarks = landmarks;
        face.roi = roi;
        face.originalRect = originalRect;
        return this;
    }

    public FaceBuilder setCrop(Bitmap crop) {
        face.crop = crop;
        return this;
    }

    public Face build() {
        return face;
    }
}
