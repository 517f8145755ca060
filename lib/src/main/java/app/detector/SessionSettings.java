/*
 * Mutable holder for session settings, with a getter and setter for each of its fifteen fields and
 * no validation. Primitive fields start at 0, 0f or false. The boxed fields roll, yaw, pitch,
 * sequenceId, retryCount and verified start as null, which lets callers tell "not set" apart from
 * zero or false. Unboxing a null boxed value into a primitive throws NullPointerException, so
 * callers must check these fields first.
 */
package app.detector;

public final class SessionSettings {
    private boolean enabled;
    private int imageWidth;
    private int imageHeight;
    private int faceCount;
    /**
     * The three angles are boxed so each can be absent; null and 0f mean different things.
     */
    private Float roll;
    private Float yaw;
    private Float pitch;
    private float brightness;
    private float contrast;
    private int quality;
    private int threshold;
    /**
     * These two counters stay null until set explicitly.
     */
    private Integer sequenceId;
    private Integer retryCount;
    private int timeout;
    /**
     * Boxed, so there are three states: true, false, or never set.
     */
    private Boolean verified;

    public Float getPitch() {
        return pitch;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setPitch(Float pitch) {
        this.pitch = pitch;
    }

    public Float getYaw() {
        return yaw;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    /**
     * Uses get rather than the usual is prefix for a boolean, so property-based tools may not pair
     * it with setEnabled.
     */
    public boolean getEnabled() {
        return enabled;
    }

    public int getQuality() {
        return quality;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public void setYaw(Float yaw) {
        this.yaw = yaw;
    }

    public void setRoll(Float roll) {
        this.roll = roll;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setSequenceId(Integer sequenceId) {
        this.sequenceId = sequenceId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }

    public Boolean getVerified() {
        return verified;
    }

    public float getContrast() {
        return contrast;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getThreshold() {
        return threshold;
    }

    public float getBrightness() {
        return brightness;
    }

    public Float getRoll() {
        return roll;
    }

    public Integer getSequenceId() {
        return sequenceId;
    }

    public Integer getRetryCount() {
        return retryCount;
    }
}
