/*
 * Converts images to and from Base64 text for transport as strings. encodeBitmap compresses a
 * bitmap to JPEG and Base64-encodes the bytes; decodeBitmap reverses this and shrinks oversized
 * results; toDrawable decodes and enlarges by screen density for display. Every public method
 * returns null when given null. The methods reach each other through the shared instance.
 */
package app.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public final class BitmapCodec {
    private BitmapCodec() {}
    /**
     * The constructor is private, so this single instance is the only way in, and the methods
     * below call one another through it.
     */
    public static final BitmapCodec instance = new BitmapCodec();

    public final String encodeBitmap(Bitmap bitmap) {
        String encoded;
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting, yet the result is still lossy, so a round
            // trip through decodeBitmap will not give back identical pixels.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            encoded = BitmapCodec.instance.encodeBase64(stream.toByteArray());
        } else {
            encoded = null;
        }
        return encoded;
    }

    public final String encodeBase64(byte[] bytes) {
        String str;
        if (bytes != null) {
            // NO_WRAP keeps the output on one line; decodeBase64 uses the same flag to read it
            // back.
            str = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } else {
            str = null;
        }
        return str;
    }

    public final Bitmap decodeBitmap(String imageData) {
        Bitmap bitmap;
        if (imageData != null) {
            byte[] imageBytes = BitmapCodec.instance.decodeBase64(imageData);
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            // 20,000,000 bytes gives 4 and a square root of 2, which halves width and height.
            double sizeRatio = bitmap.getByteCount() / 5000000.0;
            // Bitmaps above 5,000,000 bytes are scaled down by the square root of the size ratio
            if (bitmap.getByteCount() > 5000000) {
                // Dividing both width and height by the square root divides the pixel area by the
                // full ratio, bringing the byte count back to about 5,000,000; passing false skips
                // filtering.
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / Math.sqrt(sizeRatio)), (int) (bitmap.getHeight() / Math.sqrt(sizeRatio)), false);
            }
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    public final byte[] decodeBase64(String encoded) {
        byte[] decoded;
        if (encoded != null) {
            decoded = Base64.decode(encoded, Base64.NO_WRAP);
        } else {
            decoded = null;
        }
        return decoded;
    }

    public final BitmapDrawable toDrawable(String imageData, Context context) {
        BitmapDrawable drawable;
        if (imageData != null) {
            byte[] byteArray = BitmapCodec.instance.decodeBase64(imageData);
            Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            // Scale the bitmap by the screen density
            float density = context.getResources().getDisplayMetrics().density;
            // Both sides are multiplied by the density: at 2.0, a 100 by 50 bitmap becomes 200 by
            // 100, and int casts drop fractional pixels.
            drawable = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * density), (int) (bitmap.getHeight() * density), false));
        } else {
            drawable = null;
        }
        return drawable;
    }
}
