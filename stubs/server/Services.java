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
                new ApplicationHandler(),
                new PortalHandler(),
                new PortalHomepageHandler(),
                new AppointmentsHandler(),
                new StaffHandler(),
                new DocumentsHandler(),
                new NavigationHandler(),
                new SettingsHandler(),
                new PatientRecordHandler(),
                new ContentHandler(),
                new LoggingHandler(),
                new AlertsHandler(),
                new LinkHandler(),
                new DeviceCloudHandler(),
                new PortalTestResultsHandler(),
                new PortalAlertsHandler(),
                new PortalMessagesHandler(),
                new PortalAppointmentsHandler(),
                new PortalDocumentsHandler(),
                new PortalMedicationsHandler(),
                new PortalBillingHandler(),
                new PortalHealthSummaryHandler(),
                new PortalHealthRemindersHandler(),
                new PortalTrackMyHealthHandler(),
                new PortalAccountSettingsHandler(),
                new PortalCommunityHandler(),
                new PortalCareTeamHandler(),
                new PortalExternalAccountsHandler(),
                new PortalPersonalizeHandler(),
                new PortalInsuranceHandler(),
                new PortalToDoHandler(),
                new PortalShareEverywhereHandler(),
                new PortalInfectionControlHandler(),
                new PortalWebHandler(),
                new PortalHomeFeedHandler(),
                new PortalCampaignsHandler(),
                new PortalMyChartNowHandler(),
                new WayfindingHandler(),
                new MapsHandler(),
                new PortalEncounterScheduleHandler(),
                new PortalClinicalInfoHandler(),
                new PortalWorkflowStepHandler(),
                new PortalEducationHandler(),
                new PortalExtensibilityHandler(),
                new PortalTwoFactorHandler(),
                new PortalLoginInformationHandler(),
                new PortalCustomStringsHandler(),
                new PatientHomeHandler()
        );
    }
}
