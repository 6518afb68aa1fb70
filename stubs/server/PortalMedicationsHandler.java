// Stand-in server (see StandInServer): the portal's medications (the library's XML services): the
// medication list, the preferred pharmacies of a refill and the refill request, from the patient's
// "medications" (each in the portal's Medication fields) and "pharmacies" in the record's "portal"
// part. A refill request is kept in the patient's "refillRequests" and marks its medications
// HasPendingRefill, with the RefillPendingStatus of a request sent (35, awaiting approval).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PortalMedicationsHandler implements Service {

    @Override
    public void register(StandInServer server) {
        String any = Portal.ANY + "/{index}";
        server.route("GET", any + "/medications", this::list);
        server.route("*", any + "/preferredPharmacies", this::pharmacies);
        server.route("POST", any + "/Medications/GetPreferredPharmacies", this::pharmacies);
        server.route("POST", any + "/medication/refillRequest", this::refill);
    }

    /** The older list: the Medication elements; the 2014 service wraps them in a MedicationListResponse. */
    private Reply list(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        String medications = Portal.xml("Medication", Portal.list(patient, "medications"));
        return Reply.xml("<MedicationListResponse><PossiblyFiltered>false</PossiblyFiltered><Medications>"
                + medications + "</Medications></MedicationListResponse>");
    }

    private Reply pharmacies(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        return Reply.xml(Portal.xml("PreferredPharmaciesResponse", new JSONObject()
                .put("AllowFreeTextPharmacy", false)
                .put("PreferredPharmacies", new JSONObject().put("Pharmacy", Portal.list(patient, "pharmacies")))));
    }

    /** Keeps the request (its orders, pharmacy and comments) and marks each ordered medication. */
    private Reply refill(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONArray orders = new JSONArray();
        Matcher order = Pattern.compile("<(?:\\w+:)?OrderID>([^<]*)<").matcher(request.body());
        while (order.find()) {
            JSONObject medication = Record.find(Portal.list(patient, "medications"), "ID", order.group(1));
            if (medication == null) return Reply.xml(Portal.xml("MedicationRefillResponse", new JSONObject().put("Status", "Error")));
            medication.put("HasPendingRefill", true).put("RefillPendingStatus", "35");
            orders.put(order.group(1));
        }
        Portal.list(patient, "refillRequests").put(new JSONObject()
                .put("orders", orders)
                .put("pharmacyId", Portal.field(request, "PharmacyID"))
                .put("comments", Portal.field(request, "Comments")));
        return Reply.xml(Portal.xml("MedicationRefillResponse", new JSONObject().put("Status", "Success")));
    }
}
