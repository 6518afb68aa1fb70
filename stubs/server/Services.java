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
                new PortalTestResultsHandler(),
                new PortalMessagesHandler(),
                new PortalAppointmentsHandler(),
                new PortalDocumentsHandler(),
                new PortalWebHandler(),
                new PortalHomepageHandler(),
                new PortalPersonalizeHandler(),
                new PortalInsuranceHandler(),
                new PortalToDoHandler(),
                new PortalShareEverywhereHandler(),
                new PortalInfectionControlHandler(),
                new PortalHomeFeedHandler(),
                new PortalCampaignsHandler(),
                new PortalMyChartNowHandler(),
                new ApplicationHandler()
        );
    }
}
