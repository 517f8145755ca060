package utils;

import android.graphics.Bitmap;
import android.graphics.Point;

public final class ImageUtils {
    private ImageUtils() {
    }

    /** A preview-space point turned into sensor space by the sensor orientation (degrees). */
    public static Point rotatePoint(Point p, int degrees, int width, int height) {
        switch ((degrees % 360 + 360) % 360) {
            case 90:
                return new Point(p.y, width - p.x);
            case 180:
                return new Point(width - p.x, height - p.y);
            case 270:
                return new Point(height - p.y, p.x);
            default:
                return new Point(p.x, p.y);
        }
    }

    /**
     * APEX brightness value Bv = Av + Tv - Sv, with Av = 2 log2(N), Tv = -log2(t) and
     * Sv = log2(ISO / 3.125); null when any input is missing.
     */
    public static Double computeBrightnessValue(Float exposureTime, Integer iso, Float aperture) {
        if (exposureTime == null || iso == null || aperture == null || exposureTime <= 0 || iso <= 0 || aperture <= 0) {
            return null;
        }
        double av = 2 * log2(aperture);
        double tv = -log2(exposureTime);
        double sv = log2(iso / 3.125);
        return av + tv - sv;
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    /** Decodes a frame as CameraFragment.convertFrame gives it (RGB, 3 bytes per pixel). */
    public static Bitmap decodeFrame(byte[] frame, int width, int height) {
        int[] pixels = new int[width * height];
        int count = Math.min(pixels.length, frame.length / 3);
        for (int i = 0, j = 0; i < count; i++, j += 3) {
            pixels[i] = 0xFF000000 | (frame[j] & 0xFF) << 16 | (frame[j + 1] & 0xFF) << 8 | (frame[j + 2] & 0xFF);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
