/*
 * Public asynchronous entry points for image processing and core requests, each answering through
 * a callback the caller supplies.
 */
package app.detector;

import configuration.DetectOptions;
import request.ImageInput;

public interface ApiService {
    void processAsync(ImageInput image, DetectOptions options, ResponseCallback callback);

    void fetchAsync(CoreRequest request, ResultHandler resultHandler);
}
