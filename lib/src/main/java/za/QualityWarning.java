/*
 * Maps the service's numeric refusal codes to constants; fromCode scans values() and returns the
 * first constant with that code, so codes must stay unique and declaration order does not matter,
 * as NO_LICENSE (20) shows.
 */
package za;

/**
 * Why a liveness attempt was refused, by the service's code; an unknown code is UNDEFINED.
 */
public enum QualityWarning {
    /**
     * UNDEFINED's own code -1 also maps back to UNDEFINED.
     */
    UNDEFINED(-1),
    NO_LICENSE(20),
    LOW_QUALITY(1),
    TRACK_BREAK(2),
    CLOSED_EYES_DETECTED(3),
    HIGH_ASYMMETRY(4),
    FACE_OVER_EMOTIONAL(5),
    SUNGLASSES_DETECTED(6),
    SMALL_AGE(7),
    HEADDRESS_DETECTED(8),
    MEDICINE_MASK_DETECTED(9),
    OCCLUSION_DETECTED(10),
    FOREHEAD_GLASSES_DETECTED(11),
    MOUTH_OPENED(12),
    ART_MASK_DETECTED(13),
    NOT_MATCHED(14),
    IMAGES_COUNT_LIMIT_EXCEEDED(15),
    ELECTRONIC_DEVICE_DETECTED(16),
    WRONG_GEO(17),
    WRONG_OF(18),
    WRONG_VIEW(19);

    private final int code;

    QualityWarning(int code) {
        this.code = code;
    }

    public static QualityWarning fromCode(int code) {
        for (QualityWarning warning : values())
            if (warning.code == code)
                return warning;
        return UNDEFINED;
    }
}
