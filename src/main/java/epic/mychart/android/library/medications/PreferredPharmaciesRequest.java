/*
 * Describes a preferred-pharmacies request for a list of medication order IDs. The
 * PHARMACY_FILTERING feature picks the namespace, the endpoint path and whether a body is sent.
 * With the feature, the request goes to Medications/GetPreferredPharmacies on the 2018 service
 * with an XML body. Without it, the request goes to preferredPharmacies on the 2012 service with
 * no body.
 */
package epic.mychart.android.library.medications;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;

import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;

public class PreferredPharmaciesRequest {
    /**
     * Kept as given and read as strings when the body is built.
     */
    private ArrayList orderIds;

    public PreferredPharmaciesRequest(ArrayList orderIds) {
        this.orderIds = orderIds;
    }

    public CustomAsyncTask.Namespace getNamespace() {
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2018.PHARMACY_FILTERING)) {
            return CustomAsyncTask.Namespace.MyChart_2018_Service;
        } else {
            return CustomAsyncTask.Namespace.MyChart_2012_Service;
        }
    }

    public String getEndpointPath() {
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2018.PHARMACY_FILTERING)) {
            return "Medications/GetPreferredPharmacies";
        } else {
            return "preferredPharmacies";
        }
    }

    /*
     * Builds the request body listing the medication order IDs. Only the 2018 service takes a body;
     * otherwise null is returned.
     */
    public String buildRequestXml() {
        if (!getNamespace().equals(CustomAsyncTask.Namespace.MyChart_2018_Service)) {
            return null;
        }
        try {
            XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2018_Service);
            writer.startDocumentUtf8();
            writer.startTag("PreferredPharmaciesRequest");
            writer.startTag("MedicationOrders");

            // Each ID gets its own MedicationForRefill element in the 2011 namespace, while the
            // outer tags use the 2018 namespace. Two IDs yield two such elements inside
            // MedicationOrders.
            for (String medicationId : (ArrayList<String>) orderIds) {
                writer.startTagWithNamespace("MedicationForRefill", CustomAsyncTask.Namespace.MyChart_2011_Service);
                writer.writeElementWithNamespace("OrderID", medicationId, CustomAsyncTask.Namespace.MyChart_2011_Service);
                writer.endTagWithNamespace("MedicationForRefill", CustomAsyncTask.Namespace.MyChart_2011_Service);
            }
            writer.endTag("MedicationOrders");
            writer.endTag("PreferredPharmaciesRequest");
            writer.endDocument();
            return writer.toString();
        } catch (IOException e) {
            // A writer failure also returns null, the same as the no-body case.
            return null;
        }
    }
}
