/*
 * Collects a CaptureResult's image and error in any order; build passes both to CaptureResult, and
 * any field left unset is passed as null.
 */
package response;

import exception.CaptureError;

import model.CapturedFrame;

public final class ResultBuilder {
    private CapturedFrame image;
    private CaptureError exception;

    public ResultBuilder setImage(CapturedFrame image) {
        this.image = image;
        return this;
    }

    public ResultBuilder setException(CaptureError exception) {
        this.exception = exception;
        return this;
    }

    public CaptureResult build() {
        return new CaptureResult(image, exception);
    }
}
