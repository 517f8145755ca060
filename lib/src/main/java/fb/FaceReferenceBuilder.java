/*
 * Sets all four fields of one FaceReference in a single call. build returns that same instance
 * every time, so a reused builder alters references already handed out.
 */
package fb;

import payloads.ImageData;

public final class FaceReferenceBuilder {
    private final FaceReference reference = new FaceReference();

    public FaceReferenceBuilder set(int imageIndex, ImageData image, int faceIndex, Face face) {
        reference.imageIndex = imageIndex;
        reference.image = image;
        reference.faceIndex = faceIndex;
        reference.face = face;
        return this;
    }

    public FaceReference build() {
        return reference;
    }
}
