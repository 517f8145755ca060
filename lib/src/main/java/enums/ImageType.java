/*
 * Gives each image source a fixed number for the "type" field; getValue returns it, e.g. LIVE
 * gives 2, independent of ordinal.
 */
package enums;

/**
 * Where an image to compare comes from; sent as "type".
 */
public enum ImageType {
    PRINTED(1),
    LIVE(2),
    EXTERNAL(3);

    private final int value;

    ImageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
