/*
 * Result for one image, filled by ImageResultBuilder. The faces list is created empty and only
 * appended to. error stays null unless setError was called.
 */
package fb;

import java.util.ArrayList;
import java.util.List;

import exception.ProcessingException;
import payloads.ImageData;

/**
 * The faces found in one compared image, or the error that image gave.
 */
public final class ImageResult {
    int index;
    ImageData image;
    final List<Face> faces = new ArrayList<>();
    ProcessingException error;

    ImageResult() {
    }

    public int getIndex() {
        return index;
    }

    public ImageData getImage() {
        return image;
    }

    public List<Face> getFaces() {
        return faces;
    }

    public ProcessingException getError() {
        return error;
    }
}
