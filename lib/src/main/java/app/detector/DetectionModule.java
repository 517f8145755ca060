/*
 * Tracks the paused and finished flags of a detection module owned by a parent controller, and
 * times each phase. pause and resume each log the milliseconds since the previous pause, resume or
 * construction, then restart that clock. reset clears finished and then resumes, so it also clears
 * paused and logs one interval.
 */
package app.detector;

abstract class DetectionModule {
   private boolean paused;
   private boolean finished;
   private long lastTimestamp;
   CoreSessionController parent;

   protected DetectionModule(CoreSessionController parent) {
      this.paused = false;
      this.finished = false;
      this.lastTimestamp = System.currentTimeMillis();
      this.parent = parent;
   }

   public void finish() {
      this.finished = true;
   }

   public boolean getFinished() {
      return this.finished;
   }

   public boolean getPaused() {
      return this.paused;
   }

   public void pause() {
      com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Pause face detection module");
      // For example, a resume at 5000 ms followed by a pause at 5300 ms logs 300 ms here.
      com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug(String.format("Core sleep time %s ms", System.currentTimeMillis() - this.lastTimestamp));
      this.lastTimestamp = System.currentTimeMillis();
      this.paused = true;
   }

   public void reset() {
      com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Public reset face detector module");
      this.finished = false;
      this.resume();
   }

   public void resume() {
      com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Public resume face detector module");
      com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug(String.format("Performance: Full process time %s ms", System.currentTimeMillis() - this.lastTimestamp));
      this.lastTimestamp = System.currentTimeMillis();
      this.paused = false;
   }
}
