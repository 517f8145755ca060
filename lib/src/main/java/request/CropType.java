package request;

/**
 * How a face crop is framed; sent as "type".
 */
public enum CropType {
    TIGHT(0),
    HEAD(1),
    SHOULDERS(2);

    private final int value;

    CropType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
