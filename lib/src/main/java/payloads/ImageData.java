package payloads;

import enums.ImageType;

/**
 * One image as unwrapped base64, with its type and whether every face in it is wanted.
 */
public final class ImageData {
    private final String image;
    private final ImageType imageType;
    private final Boolean detectAll;

    public ImageData(String image, ImageType imageType) {
        this(image, imageType, false);
    }

    public ImageData(String image, ImageType imageType, Boolean detectAll) {
        this.image = image;
        this.imageType = imageType;
        this.detectAll = detectAll;
    }

    public String getImage() {
        return image;
    }

    public ImageType getImageType() {
        return imageType;
    }

    public Boolean getDetectAll() {
        return detectAll;
    }
}
