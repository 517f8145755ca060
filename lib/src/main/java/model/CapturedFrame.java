package model;

import android.graphics.Bitmap;

import enums.SessionType;

public final class CapturedFrame {
    private final SessionType imageType;
    private final Bitmap bitmap;

    public CapturedFrame(SessionType imageType, Bitmap bitmap) {
        this.imageType = imageType;
        this.bitmap = bitmap;
    }

    public SessionType getImageType() {
        return imageType;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
