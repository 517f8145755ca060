/*
 * Comparison of two face references, filled in one call by MatchResultBuilder. error holds any
 * ProcessingException given for the pair. similarity and score are boxed, so they can stay null.
 */
package fb;

import exception.ProcessingException;

/**
 * The comparison of two faces; similarity and score are null when not given.
 */
public final class MatchResult {
    FaceReference first;
    FaceReference second;
    ProcessingException error;
    Float similarity;
    Float score;

    MatchResult() {
    }

    public FaceReference getFirst() {
        return first;
    }

    public FaceReference getSecond() {
        return second;
    }

    public ProcessingException getError() {
        return error;
    }

    public Float getSimilarity() {
        return similarity;
    }

    public Float getScore() {
        return score;
    }
}
