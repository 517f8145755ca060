/*
 * Wraps raw license bytes with an optional update flag. The one-argument constructor leaves the
 * flag null, meaning it was not given.
 */
package configuration;

public final class License {
    private final byte[] licenseData;
    private final Boolean licenseUpdate;

    public License(byte[] licenseData) {
        this(licenseData, null);
    }

    public License(byte[] licenseData, Boolean licenseUpdate) {
        this.licenseData = licenseData;
        this.licenseUpdate = licenseUpdate;
    }

    public byte[] getLicenseData() {
        return licenseData;
    }

    public Boolean getLicenseUpdate() {
        return licenseUpdate;
    }
}
