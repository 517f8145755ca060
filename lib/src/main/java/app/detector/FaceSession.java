/*
 * Represents one session, identified by sessionId, that as a BaseAsyncService produces its
 * analyzer, processor, fetcher and requester on demand. Each factory builds its own builder or
 * SessionParams with the same session id, the single HttpRequestSender made in the constructor,
 * and the tracker if one is set. The tracker is copied at creation time, so setTrackerRef must
 * come before the create calls to take effect.
 */
package app.detector;

import java.lang.ref.WeakReference;

import listener.Tracker;

public final class FaceSession extends BaseAsyncService {
   private Tracker tracker;
   private final String sessionId;
   private HttpRequestSender settings;

   FaceSession(final String sessionId) {
      this.sessionId = sessionId;
      this.settings = new HttpRequestSender();
   }

   @Override
   final Analyzer createAnalyzer() {
      DetectBuilder builder = new DetectBuilder(this.sessionId);
      if(this.tracker != null) {
         builder.config = this.tracker;
      }

      builder.session = this.settings;
      return new DetectService(builder, 0);
   }

   @Override
   final RequestFactory createProcessor() {
      MatchBuilder builder = new MatchBuilder(this.sessionId);
      if(this.tracker != null) {
         builder.config = this.tracker;
      }

      builder.session = this.settings;
      return new MatchService(builder, 0);
   }

   @Override
   final CoreFactory createFetcher() {
      SessionParams params = new SessionParams(this.sessionId);
      if(this.tracker != null) {
         params.tracker = this.tracker;
      }

      params.options = this.settings;
      return new LivenessRequest(params, 0);
   }

   public final void setDetectorRef(WeakReference ref) {
      // Expects a non-null reference whose target is an EventHandler; unlike setTrackerRef, a null
      // reference throws here.
      this.livenessCallback = (EventHandler)ref.get();
   }

   public final void setTrackerRef(WeakReference ref) {
      if(ref != null) {
         this.tracker = (Tracker)ref.get();
      }

   }

   /**
    * Drops both inherited callbacks, while the tracker and the settings stay in place.
    */
   public final void clearRefs() {
      this.livenessCallback = null;
      this.resultCallback = null;
   }

   @Override
   final Marker createRequester() {
      SessionParams params = new SessionParams(this.sessionId);
      if(this.tracker != null) {
         params.tracker = this.tracker;
      }

      params.options = this.settings;
      return new PersonApiClient(params, 0);
   }
}
