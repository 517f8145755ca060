package response;

import exception.CaptureError;

import model.CapturedFrame;

/**
 * Outcome of a capture run: the image, or the error that ended it.
 */
public final class CaptureResult {
    final CapturedFrame image;
    final CaptureError exception;

    CaptureResult(CapturedFrame image, CaptureError exception) {
        this.image = image;
        this.exception = exception;
    }

    public CapturedFrame getImage() {
        return image;
    }

    public CaptureError getException() {
        return exception;
    }
}
