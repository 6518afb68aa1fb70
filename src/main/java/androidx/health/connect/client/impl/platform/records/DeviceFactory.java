package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.Device;

public final class r {
    /**
     * Creates a {@link Device.Builder} instance.
     */
    public static Device.Builder a() {
        return new Device.Builder();
    }
}
