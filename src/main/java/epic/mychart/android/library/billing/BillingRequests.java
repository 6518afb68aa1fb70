/*
 * Sends the XML billing requests behind several billing screens: account details, paperless signup
 * settings, paperless status update and marking a statement viewed. Each method pairs a
 * CustomAsyncTask with an XmlStreamWriter handler that parses the response and calls one method on
 * the caller's callback. Each uses the MyChart 2012 service namespace. Bodies built here carry
 * BillingPatientIndex, which is the active proxy index when the current user is a patient and
 * empty otherwise. Transport errors arrive through acceptLogger and go to the callback's error or
 * failure method.
 */
package epic.mychart.android.library.billing;

import androidx.annotation.NonNull;

import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlStreamWriter;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;

// Web service requests shared by the billing screens.
public class BillingRequests {

    /**
     * Outcome of markStatementViewed; only a response status of 1 counts as viewed.
     */
    public interface StatementViewedCallback {
        void onStatementViewed();
        void onViewedStatusFailed();
    }

    public interface BillDetailCallback {
        void onBillDetailLoaded(@NonNull BillDetail detail);
        void onError(ServiceResponse error);
    }

    public interface PaperlessSettingsCallback {
        void onSettingsLoaded(PaperlessBillingSignupSettings settings);
        void onError(ServiceResponse error);
    }

    public interface PaperlessStatusCallback {
        void onStatusUpdated(@NonNull UpdatePaperlessStatusResponse response);
        void onError(ServiceResponse error);
    }

    /**
     * The callback may be null, in which case results are dropped. isCacheable is passed straight
     * to the task.
     */
    public static void loadBillingAccountDetails(final BillDetailCallback callback, boolean isCacheable,
                                         String billingAccountId, final int billingAccountType,
                                         final String encryptedBillingAccountId,
                                         final String encryptedBillingAccountType) {
        // If XML building throws IOException, this empty body is still sent at the end.
        String requestXml = "";
        // A response that fails to parse into a BillDetail is reported as an error with a null
        // ServiceResponse.
        XmlStreamWriter<String> handler = new XmlStreamWriter<String>() {
            @Override
            public void writeXml(String responseXml) {
                BillDetail detail = XmlUtils.parseElement(responseXml, "BillingAccountDetailsResponse", BillDetail.class);
                if(callback != null && detail != null) {
                    callback.onBillDetailLoaded(detail);
                } else if(callback != null) {
                    callback.onError(null);
                }
            }

            @Override
            public void acceptLogger(ServiceResponse error) {
                if(callback != null) {
                    callback.onError(error);
                }
            }
        };

        // This task is built without an activity, unlike the statement PDF request.
        CustomAsyncTask task = new CustomAsyncTask(handler);
        task.setCacheable(isCacheable);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);

        try {
            XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2012_Service);

            writer.startDocumentUtf8();
            writer.startTag("BillingAccountDetailsRequest");
            writer.writeElement("BillingAccountId", billingAccountId);
            writer.writeElement("BillingAccountType", Integer.toString(billingAccountType));
            // For example, a patient user with active proxy index 2 sends "2", and a non-patient
            // user sends an empty element.
            writer.writeElement("BillingPatientIndex", ProxyUser.getCurrentUserOrDefault().isPatient() ? Integer.toString(ProxyUser.getActiveIndex()) : "");

            writer.writeElement("EncryptedBillingAccountId", encryptedBillingAccountId);
            writer.writeElement("EncryptedBillingAccountType", encryptedBillingAccountType);
            writer.endTag("BillingAccountDetailsRequest");
            writer.endDocument();

            requestXml = writer.toString();
        } catch (IOException ignored) {
        }

        task.sendRequest("billing/accountdetails", requestXml);
    }

    /**
     * No body is sent. The task parses the PaperlessBillingSignupSettings element itself and hands
     * the object to writeXml.
     */
    public static void loadPaperlessSignupSettings(@NonNull final PaperlessSettingsCallback callback) {
        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter<PaperlessBillingSignupSettings>() {
            @Override
            public void writeXml(PaperlessBillingSignupSettings settings) {
                callback.onSettingsLoaded(settings);
            }

            @Override
            public void acceptLogger(ServiceResponse error) {
                callback.onError(error);
            }
        });
        // Not cached, so each call fetches current settings.
        task.setCacheable(false);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
        task.sendRequestForObject("billing/paperless/signupsettings", null, PaperlessBillingSignupSettings.class,"PaperlessBillingSignupSettings", -1);
    }

    /**
     * The status string is sent as the whole request body, without XML wrapping here. A response
     * that does not parse as UpdatePaperlessStatusResponse is reported as onError(null).
     */
    public static void updatePaperlessStatus(String status, @NonNull final PaperlessStatusCallback callback){
        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter<String>() {
            @Override
            public void writeXml(String responseXml) {
                UpdatePaperlessStatusResponse response = XmlUtils.parseElement(responseXml,"UpdatePaperlessStatusResponse", UpdatePaperlessStatusResponse.class);
                if(response != null) {
                    callback.onStatusUpdated(response);
                } else {
                    callback.onError(null);
                }
            }

            @Override
            public void acceptLogger(ServiceResponse error) {
                callback.onError(error);
            }
        });
        // Cached, unlike the settings load above.
        task.setCacheable(true);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
        task.sendRequestWithCode("billing/paperless/updatestatus", status, -1);
    }

    public static void markStatementViewed(Statement statement, @NonNull final StatementViewedCallback callback) {
        String requestXml = "";
        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter<String>() {
            @Override
            public void writeXml(String responseXml) {
                StatementViewedStatusResponse resp = XmlUtils.parseElement(responseXml, "UpdateStatementViewedStatusResponse", StatementViewedStatusResponse.class);
                // A missing or unparsable response and any status other than 1 are both reported
                // as failure.
                if (resp == null || resp.getStatus() != 1) {
                    callback.onViewedStatusFailed();
                } else {
                    callback.onStatementViewed();
                }
            }

            @Override
            public void acceptLogger(ServiceResponse error) {
                callback.onViewedStatusFailed();
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);

        try {
            XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2012_Service);

            writer.startDocumentUtf8();
            writer.startTag("UpdateStatementViewedStatusRequest");
            writer.writeElement("BillingAccountId", statement.getAccountId());
            writer.writeElement("StatementRecordId", statement.getBillNumber());
            // The ordinal is sent, so reordering BillingAccountType constants changes the number
            // the server receives.
            writer.writeElement("BillingAccountType", Integer.toString(statement.getAccountType().ordinal()));
            writer.writeElement("BillingPatientIndex", ProxyUser.getCurrentUserOrDefault().isPatient() ? Integer.toString(ProxyUser.getActiveIndex()) : "");
            writer.endTag("UpdateStatementViewedStatusRequest");
            writer.endDocument();

            requestXml = writer.toString();
        } catch (IOException ignored) {
        }

        // When XML building failed, nothing is sent and neither callback method is ever called.
        if(!TextUtil.isEmpty(requestXml)) {
            task.sendRequestWithCode("billing/statement/updateviewedstatus", requestXml, -1);
        }
    }
}
