/*
 * Header map for an octet-stream upload; the client-key header value is taken from media.mimeType.
 */
package app.detector;

import java.util.HashMap;

final class ImageUploadHeaders extends HashMap<String, String> {
    ImageUploadHeaders(MediaData media) {
        put("X-CLIENT-KEY", media.mimeType);
        put("Content-Type", "application/octet-stream");
    }
}
