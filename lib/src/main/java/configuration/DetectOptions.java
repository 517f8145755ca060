/*
 * Carries the service mode chosen for a face request. The builder copies the mode into an
 * immutable object when build is called.
 */
package configuration;

import enums.ServiceMode;

/**
 * Options of a face compare: ONLINE asks the web service, OFFLINE the local core.
 */
public final class DetectOptions {
    private final ServiceMode mode;

    private DetectOptions(ServiceMode mode) {
        this.mode = mode;
    }

    public ServiceMode getMode() {
        return mode;
    }

    public static final class Builder {
        private ServiceMode mode;

        public Builder setProcessingMode(ServiceMode mode) {
            this.mode = mode;
            return this;
        }

        /**
         * A mode that was never set is passed on as null.
         */
        public DetectOptions build() {
            return new DetectOptions(mode);
        }
    }
}
