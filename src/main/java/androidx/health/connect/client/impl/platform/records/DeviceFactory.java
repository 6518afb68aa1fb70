/*
 * Returns a new platform Device builder, made with no arguments, on every call.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.Device;

public final class DeviceFactory {
    /**
     * Creates a {@link Device.Builder} instance.
     */
    public static Device.Builder createDeviceBuilder() {
        return new Device.Builder();
    }
}
