/*
 * Decodes a Base64 string to bytes, then to a Bitmap; BitmapFactory returns null when the bytes
 * are not a decodable image.
 */
package app.detector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public abstract class ImageDecoder {

    public static Bitmap decodeBase64Bitmap(String encodedImage) {
        byte[] imageDecodedBytes = Base64.decode(encodedImage, Base64.NO_PADDING | Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(imageDecodedBytes, 0, imageDecodedBytes.length);
    }
}
