/*
 * Value object for one detected face. Only FaceBuilder fills it, through package-private fields,
 * so code outside this package can only read it. rotationAngle is boxed and may be null. crop
 * stays null unless setCrop was called.
 */
package fb;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

/**
 * One detected face: its index in the image, landmarks, region and optional crop.
 */
public final class Face {
    int index;
    Double rotationAngle;
    List<Point> landmarks;
    Rect roi;
    Rect originalRect;
    Bitmap crop;

    Face() {
    }

    public int getIndex() {
        return index;
    }

    public Double getRotationAngle() {
        return rotationAngle;
    }

    public List<Point> getLandmarks() {
        return landmarks;
    }

    public Rect getRoi() {
        return roi;
    }

    public Rect getOriginalRect() {
        return originalRect;
    }

    public Bitmap getCrop() {
        return crop;
    }
}
