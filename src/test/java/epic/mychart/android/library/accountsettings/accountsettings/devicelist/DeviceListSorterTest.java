/*
 * Checks DeviceListSorter.sortDevices on devices parsed from XML, where a device is dated by its
 * last login, or by its link time when it has no login. The sorted result comes back as a separate
 * list, and the input keeps its order.
 */
package epic.mychart.android.library.accountsettings.accountsettings.devicelist;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.utilities.XmlUtils;

@RunWith(RobolectricTestRunner.class)
public class DeviceListSorterTest {

    /**
     * Builds a Device by parsing a Device element with XmlUtils; an empty last-login element
     * stands for a device never used.
     */
    private static Device device(String id, String lastLogin, String linked) {
        return XmlUtils.parseElement("<Device><ID>" + id + "</ID><LastLoginInstantUtc>" + lastLogin
                + "</LastLoginInstantUtc><LinkedInstantUtc>" + linked + "</LinkedInstantUtc></Device>", "Device", Device.class);
    }

    @Test
    public void devicesAreSortedNewestFirstAndANeverUsedDeviceCountsFromItsLink() {
        Device usedLastYear = device("A", "2023-05-01T10:00:00Z", "2020-01-01T00:00:00Z");
        Device neverUsedLinkedToday = device("B", "", "2024-06-01T08:00:00Z");
        Device usedYesterday = device("C", "2024-05-31T09:00:00Z", "2021-01-01T00:00:00Z");
        // Wrapped in an ArrayList so the list could be changed, which makes the unchanged-order
        // check meaningful.
        List<Device> devices = new ArrayList<>(Arrays.asList(usedLastYear, neverUsedLinkedToday, usedYesterday));

        List<Device> sorted = DeviceListSorter.sortDevices(devices);

        // B counts from its link, 2024-06-01, which is later than C's last login 2024-05-31 and
        // A's 2023-05-01, giving B, C, A.
        assertEquals(Arrays.asList("B", "C", "A"), Arrays.asList(sorted.get(0).getId(), sorted.get(1).getId(), sorted.get(2).getId()));
        // the input list is left as it was
        assertEquals("A", devices.get(0).getId());
    }
}
