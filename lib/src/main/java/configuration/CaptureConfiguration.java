/*
 * Holds optional capture-screen settings (hold-still time, timeout, occlusion detection), filled
 * through Builder and passed between Android components as a Parcelable. The base class writes and
 * reads its own fields first. The three boxed values follow in a fixed order that writeToParcel
 * and the Parcel constructor must both keep. Null is valid throughout and means the setting was
 * not given.
 */
package configuration;

import android.os.Parcel;

public final class CaptureConfiguration extends BaseConfiguration {
    private Float holdStillDuration;
    private Float timeout;
    private Boolean detectOcclusion;

    private CaptureConfiguration() {
    }

    private CaptureConfiguration(Parcel in) {
        super(in);
        // readValue restores nulls, so an unset setting comes back as null. These reads must match
        // the write order: hold-still, then timeout, then occlusion.
        holdStillDuration = (Float) in.readValue(Float.class.getClassLoader());
        timeout = (Float) in.readValue(Float.class.getClassLoader());
        detectOcclusion = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Seconds the face must hold still; null means the screen's default.
     */
    public Float getHoldStillDuration() {
        return holdStillDuration;
    }

    /**
     * Seconds before the capture times out; null means no limit from the app.
     */
    public Float getTimeout() {
        return timeout;
    }

    /**
     * Null means the app left occlusion detection unset.
     */
    public Boolean getDetectOcclusion() {
        return detectOcclusion;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue tags each value with its type, which is why a null survives the round trip.
        dest.writeValue(holdStillDuration);
        dest.writeValue(timeout);
        dest.writeValue(detectOcclusion);
    }

    public static final Creator<CaptureConfiguration> CREATOR = new Creator<CaptureConfiguration>() {
        @Override
        public CaptureConfiguration createFromParcel(Parcel in) {
            return new CaptureConfiguration(in);
        }

        @Override
        public CaptureConfiguration[] newArray(int size) {
            return new CaptureConfiguration[size];
        }
    };

    public static final class Builder extends BaseConfiguration.Builder<CaptureConfiguration, Builder> {
        public Builder() {
            // The builder fills one fresh instance through the inherited configuration field, so
            // every setter changes that same object.
            super(new CaptureConfiguration());
        }

        public Builder setHoldStillDuration(Float seconds) {
            configuration.holdStillDuration = seconds;
            return this;
        }

        public Builder setTimeout(Float seconds) {
            configuration.timeout = seconds;
            return this;
        }

        public Builder setDetectOcclusion(Boolean detectOcclusion) {
            configuration.detectOcclusion = detectOcclusion;
            return this;
        }
    }
}
