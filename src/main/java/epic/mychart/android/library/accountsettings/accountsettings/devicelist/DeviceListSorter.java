/*
 * Static helpers over Device lists. One checks whether a device equals the device ThisDevice
 * reports as current. The other returns a new list ordered newest first, using each device's last
 * login time, or its linked time when that is missing.
 */
package epic.mychart.android.library.accountsettings.accountsettings.devicelist;

import androidx.annotation.Keep;

import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.utilities.ThisDevice;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

import org.jetbrains.annotations.NotNull;

@Keep
public abstract class DeviceListSorter {

    @Keep
    public static final boolean isCurrentDevice(@NotNull Device device) {
        return equalsCurrentDevice(device);
    }

    private static final boolean equalsCurrentDevice(@NotNull Device device) {
        return device.equals(ThisDevice.getCurrentDevice());
    }

    @Keep
    public static final List<Device> sortDevices(List<Device> devices) {
        return sortDevicesByDate(devices);
    }

    // Most recently used devices first
    private static final List<Device> sortDevicesByDate(List<Device> devices) {
        return CollectionsKt.sortedWith(devices, new Comparator<Device>() {
            @Override
            public final int compare(Device device1, Device device2) {
                // A device that has never logged in is ranked by the time it was linked instead.
                Date firstDate = device1.getLastLoginInstantUtc();
                if (firstDate == null) {
                    firstDate = device1.getLinkedInstantUtc();
                }

                Date secondDate = device2.getLastLoginInstantUtc();
                if (secondDate == null) {
                    secondDate = device2.getLinkedInstantUtc();
                }

                // The arguments are swapped to sort in descending order. compareValues treats null
                // as smallest, so devices with neither date end up last.
                return ComparisonsKt.compareValues(secondDate, firstDate);
            }
        });
    }
}
