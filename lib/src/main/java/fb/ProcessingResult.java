/*
 * Whole result of a face compare, filled by ProcessingResultBuilder. The lists start empty, but
 * the builder's set replaces them with whatever lists are passed, which may be null.
 */
package fb;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a face compare: per image its faces, per face pair the match, and any error.
 */
public final class ProcessingResult {
    List<ImageResult> images = new ArrayList<>();
    List<MatchResult> matches = new ArrayList<>();
    String requestId;
    Exception error;

    ProcessingResult() {
    }

    public List<ImageResult> getImages() {
        return images;
    }

    public List<MatchResult> getMatches() {
        return matches;
    }

    public String getRequestId() {
        return requestId;
    }

    public Exception getError() {
        return error;
    }
}
