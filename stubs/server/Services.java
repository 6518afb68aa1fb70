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
                new PortalHandler(),
                new PortalHomepageHandler(),
                new PortalTestResultsHandler(),
                new PortalMessagesHandler(),
                new PortalAppointmentsHandler(),
                new PortalMedicationsHandler(),
                new PortalBillingHandler(),
                new PortalHealthSummaryHandler(),
                new PortalHealthRemindersHandler(),
                new PortalTrackMyHealthHandler(),
                new PortalAccountSettingsHandler(),
                new PortalCommunityHandler(),
                new PortalCareTeamHandler(),
                new PortalExternalAccountsHandler(),
                new PortalWebHandler(),
                new ApplicationHandler()
        );
    }
}
