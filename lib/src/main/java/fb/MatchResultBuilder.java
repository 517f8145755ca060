/*
 * Sets all five fields of one MatchResult at once. build returns that same instance, so later set
 * calls change a result already returned.
 */
package fb;

import exception.ProcessingException;

public final class MatchResultBuilder {
    private final MatchResult result = new MatchResult();

    public MatchResultBuilder set(FaceReference first, FaceReference second, ProcessingException error, Float similarity, Float score) {
        result.first = first;
        result.second = second;
        result.error = error;
        result.similarity = similarity;
        result.score = score;
        return this;
    }

    public MatchResult build() {
        return result;
    }
}
