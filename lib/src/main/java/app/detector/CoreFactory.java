/*
 * Declares two factory calls: one builds an ApiResponse from a context and session request, the
 * other an AgeResult from media data.
 */
package app.detector;

import android.content.Context;

interface CoreFactory {
    ApiResponse createDetector(Context context, SessionRequest parameters);
    AgeResult createLivenessSession(MediaData mediaData);
}
