/*
 * set replaces every field, including the error. setError touches only the error, so an error-only
 * result keeps its empty lists. Calling set after setError overwrites that error.
 */
package fb;

import java.util.ArrayList;

public final class ProcessingResultBuilder {
    private final ProcessingResult result = new ProcessingResult();

    public ProcessingResultBuilder set(ArrayList<ImageResult> images, ArrayList<MatchResult> matches, String requestId, Exception error) {
        result.images = images;
        result.matches = matches;
        result.requestId = requestId;
        result.error = error;
        return this;
    }

    public ProcessingResultBuilder setError(Exception error) {
        result.error = error;
        return this;
    }

    public ProcessingResult build() {
        return result;
    }
}
