// Stand-in server (see StandInServer): every service it answers for, one handler file each.
package server;

import java.util.Arrays;
import java.util.List;

final class Services {
    private Services() {
    }

    static List<Service> all() {
        return Arrays.asList(
                new IdmHandler(),
                new IdentityHandler(),
                new GraphQLHandler(),
                new DeviceCloudHandler(),
                new ApplicationHandler(),
                new PortalHandler(),
                new PortalHomepageHandler()
        );
    }
}
