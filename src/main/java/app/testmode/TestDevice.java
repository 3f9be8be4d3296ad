/*
 * Immutable pair of device flags with value equality: two instances are equal exactly when both
 * flags match.
 */
package app.testmode;

public final class TestDevice {
    public final boolean isAmDevice;
    public final boolean isPubDevice;

    public TestDevice(boolean isAmDevice, boolean isPubDevice) {
        this.isAmDevice = isAmDevice;
        this.isPubDevice = isPubDevice;
    }

    @Override
    public final String toString() {
        return "TestDevice(isAmDevice=" + this.isAmDevice + ", isPubDevice=" + this.isPubDevice + ')';
    }

    @Override
    public final int hashCode() {
        // Computes amHash * 31 + pubHash, which agrees with equals. Boolean.hashCode gives 1231
        // for true and 1237 for false, so (true, false) hashes to 1231*31 + 1237 = 39398.
        return Boolean.hashCode(this.isPubDevice) + (Boolean.hashCode(this.isAmDevice) * 31);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TestDevice)) {
            return false;
        }
        TestDevice testDevice = (TestDevice) obj;
        return this.isAmDevice == testDevice.isAmDevice && this.isPubDevice == testDevice.isPubDevice;
    }
}
