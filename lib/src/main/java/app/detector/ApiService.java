package app.detector;

import hb.FaceInput;
import wa.ProcessOptions;

/**
 * Implementations take a callback for the result instead of returning one.
 */
public interface ApiService {
    void processAsync(FaceInput image, ProcessOptions options, ResponseCallback callback);

    void fetchAsync(CoreRequest request, ResultHandler resultHandler);
}
