package app.detector;

import android.graphics.Bitmap;

import ab.QualityWarningException;
import ta.StringIds;
import model.ErrorCode;
import model.LivenessStatus;
import za.QualityWarning;

public final class LivenessResult {
    private final response.LivenessResult result;

    /**
     * firstSide must be non-null, since its status and error are read here. images may be null.
     */
    public LivenessResult(MediaData input, AgeResult firstSide, Bitmap[] images, Integer age) {
        response.LivenessResultBuilder builder = new response.LivenessResultBuilder();
        result = builder
                .setValues(
                        input.format, input.path, firstSide.getStatus(), age, firstSide.getError(), images
                )
                .build();
    }

    public response.LivenessResult getResult() {
        return result;
    }

    /**
     * Returns null when there is no error, no quality info, or an unlisted warning.
     */
    public int[] getErrorCodes() {
        if (this.result.getError() == null) return null;
        QualityWarningException quality = this.result.getError().getQualityInfo();
        if (quality == null)
            return null;
        QualityWarning warning = quality.getWarning();
        // Switching on a null warning throws NullPointerException.
        switch (warning) {
            // UNDEFINED yields both hints, the same as the geometry and device group below.
            case UNDEFINED:
                return new int[]{StringIds.qualityHint, StringIds.appearanceHint};
            case LOW_QUALITY:
            case TRACK_BREAK:
                return new int[]{StringIds.qualityHint};
            case HEADDRESS_DETECTED:
            case MEDICINE_MASK_DETECTED:
            case OCCLUSION_DETECTED:
            case SUNGLASSES_DETECTED:
            case MOUTH_OPENED:
            case FOREHEAD_GLASSES_DETECTED:
            case ART_MASK_DETECTED:
            case SMALL_AGE:
            case FACE_OVER_EMOTIONAL:
            case CLOSED_EYES_DETECTED:
            case HIGH_ASYMMETRY:
                return new int[]{StringIds.appearanceHint};
            case WRONG_OF:
            case WRONG_VIEW:
            case WRONG_GEO:
            case ELECTRONIC_DEVICE_DETECTED:
            case IMAGES_COUNT_LIMIT_EXCEEDED:
            case NOT_MATCHED:
                return new int[]{StringIds.qualityHint, StringIds.appearanceHint};
            default:
                return null;
        }
    }

    /**
     * Finished on PASSED, or on an API_CALL_FAILED or NO_LICENSE error. Any other error leaves it
     * unfinished.
     */
    public boolean isFinished() {
        return this.result.getStatus() == LivenessStatus.PASSED ||
                (this.result.getError() != null && (this.result.getError().getErrorCode() == ErrorCode.API_CALL_FAILED
                        || this.result.getError().getErrorCode() == ErrorCode.NO_LICENSE));
    }
}
