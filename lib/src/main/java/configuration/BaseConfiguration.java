/*
 * Shared screen options for capture and liveness configurations, carried as a Parcelable. The
 * Parcel constructor reads fields back positionally in exactly the order writeToParcel writes
 * them, so both must change together. The generic Builder mutates one configuration instance, and
 * its self-typed return lets subclass builders chain their own setters. The UI fragment class
 * travels as its name and is resolved again by Class.forName.
 */
package configuration;

import android.os.Parcel;
import android.os.Parcelable;

import model.Orientation;

/**
 * Screen options shared by capture and liveness; handed to the activity as the "configuration"
 * Intent extra.
 */
public abstract class BaseConfiguration implements Parcelable {
    /**
     * -1 is the default camera id; the five visibility and vibration flags default to true.
     */
    int cameraId = -1;
    boolean vibrationEnabled = true;
    boolean lightVisible = true;
    boolean closeVisible = true;
    boolean switchVisible = true;
    boolean footerVisible = true;
    Orientation[] orientations;
    Class<?> uiFragmentClass;

    BaseConfiguration() {
    }

    BaseConfiguration(Parcel in) {
        cameraId = in.readInt();
        // Booleans travel as ints: any non-zero value reads as true.
        vibrationEnabled = in.readInt() != 0;
        lightVisible = in.readInt() != 0;
        closeVisible = in.readInt() != 0;
        switchVisible = in.readInt() != 0;
        footerVisible = in.readInt() != 0;
        int count = in.readInt();
        // A count of -1 keeps orientations null, while 0 gives an empty array, so null and empty
        // survive the trip separately.
        if (count >= 0) {
            orientations = new Orientation[count];
            for (int i = 0; i < count; i++) {
                // Orientations are sent as ordinals, so both sides depend on the same
                // model.Orientation constant order.
                orientations[i] = Orientation.values()[in.readInt()];
            }
        }
        uiFragmentClass = readClass(in);
    }

    public int getCameraId() {
        return cameraId;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public boolean isLightVisible() {
        return lightVisible;
    }

    public boolean isCloseVisible() {
        return closeVisible;
    }

    public boolean isSwitchVisible() {
        return switchVisible;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    public Orientation[] getOrientations() {
        return orientations;
    }

    public Class<?> getUiFragmentClass() {
        return uiFragmentClass;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cameraId);
        dest.writeInt(vibrationEnabled ? 1 : 0);
        dest.writeInt(lightVisible ? 1 : 0);
        dest.writeInt(closeVisible ? 1 : 0);
        dest.writeInt(switchVisible ? 1 : 0);
        dest.writeInt(footerVisible ? 1 : 0);
        // -1 marks a null array, matching the check in the Parcel constructor.
        dest.writeInt(orientations == null ? -1 : orientations.length);
        if (orientations != null) {
            for (Orientation orientation : orientations) {
                dest.writeInt(orientation.ordinal());
            }
        }
        writeClass(dest, uiFragmentClass);
    }

    static void writeClass(Parcel dest, Class<?> clazz) {
        // A null class is written as a null string, which readClass turns back into null.
        dest.writeString(clazz == null ? null : clazz.getName());
    }

    static Class<?> readClass(Parcel in) {
        String name = in.readString();
        if (name == null) {
            return null;
        }
        try {
            // A name that no longer resolves is logged and read as null instead of failing the
            // unparcel.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
            return null;
        }
    }

    /**
     * Setters of the shared options; the subclass builders add their own.
     */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<C extends BaseConfiguration, B extends Builder<C, B>> {
        /**
         * The builder keeps and edits this single instance, and build returns the same object.
         */
        final C configuration;

        Builder(C configuration) {
            this.configuration = configuration;
        }

        public B setCameraId(int cameraId) {
            configuration.cameraId = cameraId;
            // The unchecked cast returns the subclass builder type, so a chained call keeps access
            // to subclass setters.
            return (B) this;
        }

        public B setVibrationEnabled(boolean enabled) {
            configuration.vibrationEnabled = enabled;
            return (B) this;
        }

        public B setLightVisible(boolean visible) {
            configuration.lightVisible = visible;
            return (B) this;
        }

        public B setCloseVisible(boolean visible) {
            configuration.closeVisible = visible;
            return (B) this;
        }

        public B setSwitchVisible(boolean visible) {
            configuration.switchVisible = visible;
            return (B) this;
        }

        public B setFooterVisible(boolean visible) {
            configuration.footerVisible = visible;
            return (B) this;
        }

        public B setOrientations(Orientation... orientations) {
            // The varargs array is stored as passed, and calling with no arguments stores an empty
            // array.
            configuration.orientations = orientations;
            return (B) this;
        }

        public B setUiFragmentClass(Class<?> uiFragmentClass) {
            configuration.uiFragmentClass = uiFragmentClass;
            return (B) this;
        }

        public C build() {
            return configuration;
        }
    }
}
