/*
 * Core factory whose three overrides all return null: no detector, no liveness session and no
 * parsed error. It passes 0 to the handler base constructor.
 */
package app.detector;

import android.content.Context;

import org.json.JSONObject;

final class NoOpResultProcessor extends CoreResponseHandler implements CoreFactory {

    NoOpResultProcessor() {
        super(0);
    }

    @Override
    public final ApiResponse createDetector(final Context context, final SessionRequest cfg) {
        return null;
    }

    @Override
    public final AgeResult createLivenessSession(final MediaData input) {
        return null;
    }


    @Override
    protected final Exception parseError(JSONObject jsonObject) {
        return null;
    }
}
