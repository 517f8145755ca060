package request;

import java.util.List;

import payloads.ImageData;

/**
 * The images whose faces are compared with each other; the request id comes back in the result.
 */
public final class ImageInput {
    private final List<ImageData> images;
    private final String requestId;

    public ImageInput(List<ImageData> images) {
        this(images, null);
    }

    public ImageInput(List<ImageData> images, String requestId) {
        this.images = images;
        this.requestId = requestId;
    }

    public List<ImageData> getImages() {
        return images;
    }

    public String getRequestId() {
        return requestId;
    }
}
