/*
 * Holds the settings for a liveness session: upload mode, skipped steps, retry limit, liveness
 * type, custom session id and metadata, and a fragment class. Builder assembles it, and it travels
 * between Android components as a Parcelable. Enums travel as ordinals and the steps array as a
 * length followed by ordinals. The boolean travels as 0 or 1 and the metadata as JSON text.
 * writeToParcel and the Parcel constructor must list the fields in the same order after the base
 * class's fields. Reordering enum constants would change what a written ordinal reads back as.
 */
package configuration;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import model.LivenessType;
import model.Step;
import model.UploadMode;

public final class LivenessConfiguration extends BaseConfiguration {
    /**
     * These defaults hold until a setter replaces them. The setters map null back to the same
     * defaults, so uploadMode, steps and livenessType are never null.
     */
    private UploadMode uploadMode = UploadMode.NOT_UPLOAD;
    private Step[] steps = new Step[0];
    /**
     * Starts at 0, which the getter's contract treats as no limit.
     */
    private int retryLimit;
    private boolean livenessEnabled = true;
    private LivenessType livenessType = LivenessType.ACTIVE;
    private String customSessionId;
    private JSONObject customMetadata;
    private Class<?> fragmentClass;

    private LivenessConfiguration() {
    }

    private LivenessConfiguration(Parcel in) {
        super(in);
        // The int is used as an index into values(), so a value out of range throws
        // ArrayIndexOutOfBoundsException.
        uploadMode = UploadMode.values()[in.readInt()];
        // The count comes first so the array can be sized before its ordinals are read; two steps
        // arrive as 2 followed by two ordinals.
        steps = new Step[in.readInt()];
        for (int i = 0; i < steps.length; i++) {
            steps[i] = Step.values()[in.readInt()];
        }
        retryLimit = in.readInt();
        // Any nonzero int reads as true, matching the 1 written for true.
        livenessEnabled = in.readInt() != 0;
        livenessType = LivenessType.values()[in.readInt()];
        customSessionId = in.readString();
        // Null text means no metadata was set. Unparseable text is logged and leaves
        // customMetadata null rather than failing the whole read.
        String metadata = in.readString();
        if (metadata != null) {
            try {
                customMetadata = new JSONObject(metadata);
            } catch (JSONException e) {
                com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
            }
        }
        // The fragment class is read last because writeToParcel writes it last.
        fragmentClass = readClass(in);
    }

    public UploadMode getUploadMode() {
        return uploadMode;
    }

    /**
     * Screens to skip (the intro, the success screen); never null.
     */
    public Step[] getSteps() {
        return steps;
    }

    /**
     * Retries allowed after a failed attempt; 0 or less means no limit.
     */
    public int getRetryLimit() {
        return retryLimit;
    }

    public boolean isLivenessEnabled() {
        return livenessEnabled;
    }

    public LivenessType getLivenessType() {
        return livenessType;
    }

    public String getCustomSessionId() {
        return customSessionId;
    }

    public JSONObject getCustomMetadata() {
        return customMetadata;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }

    /**
     * Video is recorded only for synchronous uploads.
     */
    public boolean isRecordingEnabled() {
        // With the default NOT_UPLOAD this returns false.
        return uploadMode == UploadMode.SYNCHRONOUS_UPLOAD;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(uploadMode.ordinal());
        dest.writeInt(steps.length);
        for (Step step : steps) {
            dest.writeInt(step.ordinal());
        }
        dest.writeInt(retryLimit);
        dest.writeInt(livenessEnabled ? 1 : 0);
        dest.writeInt(livenessType.ordinal());
        dest.writeString(customSessionId);
        // Metadata goes out as its JSON string, or null when unset, for the Parcel constructor to
        // parse back.
        dest.writeString(customMetadata == null ? null : customMetadata.toString());
        writeClass(dest, fragmentClass);
    }

    public static final Creator<LivenessConfiguration> CREATOR = new Creator<LivenessConfiguration>() {
        @Override
        public LivenessConfiguration createFromParcel(Parcel in) {
            return new LivenessConfiguration(in);
        }

        @Override
        public LivenessConfiguration[] newArray(int size) {
            return new LivenessConfiguration[size];
        }
    };

    public static final class Builder extends BaseConfiguration.Builder<LivenessConfiguration, Builder> {
        public Builder() {
            super(new LivenessConfiguration());
        }

        public Builder setUploadMode(UploadMode uploadMode) {
            // Null restores the default, so writeToParcel can always call ordinal() without a null
            // check.
            configuration.uploadMode = uploadMode != null ? uploadMode : UploadMode.NOT_UPLOAD;
            return this;
        }

        public Builder setSteps(Step... steps) {
            // The varargs array itself is stored. A call with no arguments passes an empty array,
            // and an explicit null becomes one, so the length write never fails.
            configuration.steps = steps != null ? steps : new Step[0];
            return this;
        }

        public Builder setRetryLimit(int retryLimit) {
            configuration.retryLimit = retryLimit;
            return this;
        }

        public Builder setLivenessEnabled(boolean enabled) {
            configuration.livenessEnabled = enabled;
            return this;
        }

        public Builder setLivenessType(LivenessType livenessType) {
            configuration.livenessType = livenessType != null ? livenessType : LivenessType.ACTIVE;
            return this;
        }

        public Builder setCustomSessionId(String customSessionId) {
            configuration.customSessionId = customSessionId;
            return this;
        }

        public Builder setCustomMetadata(JSONObject customMetadata) {
            configuration.customMetadata = customMetadata;
            return this;
        }

        public Builder setFragmentClass(Class<?> fragmentClass) {
            configuration.fragmentClass = fragmentClass;
            return this;
        }
    }
}
