/*
 * Issues the ticket-update service call for SessionTimer and signals completion through its
 * callback. A ticket encrypted with OAuth2 whose web session is already set up skips the call and
 * completes at once. Otherwise a CustomAsyncTask is built whose writer relays the result to the
 * callback. Whether the LOGOUT feature is available picks the service name, the namespace and the
 * argument.
 */
package epic.mychart.android.library.timer;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.models.TicketEncryptionMethod;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;

import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlStreamWriter;

/**
 * Performs the updateTicket call for SessionTimer.
 */
final class TicketUpdater {
    private TicketUpdater() {}

    /**
     * Perform ticket updating if eligible.
     * @param callback The callback that will be run once the ticket is updated.
     */
    public static void updateTicket(final SessionTimer.TicketUpdateCallback callback) {
        // An OAuth2 ticket with a web session already set up needs no update call.
        if (ProxyUser.getCurrentUserOrNull() != null &&
            ProxyUser.getCurrentUserOrNull().getTicket() != null &&
            ProxyUser.getCurrentUserOrNull().getTicket().getEncryptionMethod() == TicketEncryptionMethod.OAUTH2_WITH_AES128 &&
            WebSessionManager.hasSessionSetUp()) {
            // This runs synchronously before updateTicket returns, so SessionTimer's callback
            // clears its in-progress flag and reschedules without waiting on a network round trip.
            callback.onTicketUpdated();
            return;
        }

        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
            @Override
            public void acceptLogger(ServiceResponse response) {

            }

            @Override
            public void writeXml(Object writeObj) {
                // The result is cast to String. handleResult ignores the value and only signals
                // completion, skipping a null callback.
                handleResult((String) writeObj);
            }

            public void handleResult(String ticket) {
                if (callback != null) {
                    callback.onTicketUpdated();
                }
            }
        });
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2018.LOGOUT)) {
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2018_Service);
            task.callService("UpdateTicket", ProxyUser.getUserContext());
            // Returning here keeps the older-namespace call below from also running.
            return;
        }
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2010_Service);
        task.callService("updateTicket", -1);
    }
}
