/*
 * The constructor fixes the index and the image. setError wraps the message in a
 * ProcessingException whose MessageDetail has code 0. addFace appends faces in call order. build
 * returns the same mutable result each time.
 */
package fb;

import enums.ProcessingErrorCode;
import exception.MessageDetail;
import exception.ProcessingException;
import payloads.ImageData;

public final class ImageResultBuilder {
    private final ImageResult result = new ImageResult();

    public ImageResultBuilder(int index, ImageData image) {
        result.index = index;
        result.image = image;
    }

    public ImageResultBuilder setError(ProcessingErrorCode type, String message) {
        result.error = new ProcessingException(type, new MessageDetail(message));
        return this;
    }

    public ImageResultBuilder addFace(Face face) {
        result.faces.add(face);
        return this;
    }

    public ImageResult build() {
        return result;
    }
}
