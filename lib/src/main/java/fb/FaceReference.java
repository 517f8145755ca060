/*
 * Read-only side of a match, filled by FaceReferenceBuilder through package-private fields. face
 * is null when no face object was supplied for the indices.
 */
package fb;

import payloads.ImageData;

/**
 * One side of a match: the image and face indices, the image, and the face when it was found.
 */
public final class FaceReference {
    int imageIndex;
    ImageData image;
    int faceIndex;
    Face face;

    FaceReference() {
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public ImageData getImage() {
        return image;
    }

    public int getFaceIndex() {
        return faceIndex;
    }

    public Face getFace() {
        return face;
    }
}
