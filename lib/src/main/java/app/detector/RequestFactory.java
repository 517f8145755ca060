/*
 * Single-method hook that turns an image request and detect options into a ProcessingResult.
 */
package app.detector;

import configuration.DetectOptions;
import fb.ProcessingResult;
import request.ImageInput;

/**
 * Compares the faces of a request; called on a worker thread, so it may block.
 */
interface RequestFactory {
    ProcessingResult create(ImageInput request, DetectOptions options);
}
