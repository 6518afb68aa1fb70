package epic.mychart.android.library.campaigns;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;

import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlStreamWriter;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.List;

/**
 * <p>Provides access to the MyChart-Server Campaigns Service.</p>
 */
public final class CampaignsService {

    /**
     * Ordinal values for the actions that can be audited server-side.
     */
    public enum CampaignAuditAction {
        /**
         * This action is logged when the user sees a card with a campaign.
         */
        CARDSEEN(4),

        /**
         * This action is logged when a webpage is opened from the help text button.
         */
        INFOLINKCLICK(5),

        /**
         * This action is logged when the action button is used.
         */
        ACTIONLINKCLICK(6);

        /**
         * Extra value allows for integer conversion for transport over the wire.
         */
        private int _value;

        // initialize variables
        CampaignAuditAction(int value) {
            _value = value;
        }

        public int getValue() {
            return this._value;
        }
    }

    /**
     * Callback of campaign list.
     */
    public interface CampaignListCallback {
        /**
         * Service call failed.
         */
        void onError();

        /**
         * Campaign is loaded.
         *
         * @param campaignsList The campaigns.
         */
        void onCampaignsLoaded(List<CampaignCard> campaignsList);
    }

    /**
     * Callback of campaign detail.
     */
    public interface CampaignDetailCallback {
        /**
         * Service call failed.
         */
        void onError();

        /**
         * Campaign details is loaded.
         *
         * @param detail The campaign detail.
         */
        void onDetailLoaded(String detail);
    }

    /**
     * Private constructor to hide the implicit one. This prevents allocating instances of a utility class.
     */
    private CampaignsService() {
    }

    /**
     * Determines if the campaigns feature is available.
     * @return {@code true} if campaigns are available, {@code false} otherwise.
     */
    public static boolean isCampaignsAvailable() {
        return ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.CAMPAIGNS);
    }

    /**
     * Loads the campaign cards.
     *
     * @param startIndex The starting index that determines which card will be shown.
     * @param callback   The called function when the request for a list of campaign cards is completed.
     */
    public static void getCampaigns(int startIndex, final CampaignListCallback callback) {

        // The single-argument constructor returns the parsed object to writeXml, as a
        // CampaignListParser.
        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
            @Override
            public void writeXml(Object o) {
                handleCampaignsResponse((CampaignListParser) o);
            }

            @Override
            public void acceptLogger(ServiceResponse xmlLogger) {
                if (callback != null) {
                    // onError is called only when the response is not reportable.
                    if (!xmlLogger.isReportable()) {
                        callback.onError();
                    }
                }
            }

            /**
             * Event handler for the loaded campaign cards.
             * @param cardsDoc The campaign card objects.
             */
            public void handleCampaignsResponse(CampaignListParser cardsDoc) {
                if (callback != null) {
                    List<CampaignCard> campaignsList = cardsDoc.getCampaigns();
                    callback.onCampaignsLoaded(campaignsList);
                }
            }

        });

        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        task.setUseGetRequest(true);
        // startIndex is passed straight through as the request parameter.
        task.sendRequestAndParse("Campaigns/GetCampaigns", null, CampaignListParser.class, "GetCampaignsResponse", startIndex);
    }

    /**
     * Server request to retrieve campaign card details of the selected campaign card.
     *
     * @param campaignId      A campaign card identifier.
     * @param completeHandler The client's callback function used to manage asynchronous execution.
     */
    public static void getCampaignDetail(String campaignId, final CampaignDetailCallback completeHandler) {
        // With a null first argument, writeXml receives the raw response string and parses it
        // here.
        CustomAsyncTask task = new CustomAsyncTask(null, new XmlStreamWriter() {
            @Override
            public void acceptLogger(ServiceResponse xmlLogger) {
                // Any logged response is treated as failure. completeHandler is called here
                // without a null check.
                completeHandler.onError();
            }


            /**
             * Event handler for loaded campaign detail.
             *
             * @param  xmlObj The detail of the campaign.
             */
            @Override
            public void writeXml(Object xmlObj) {
                String xmlResponse = (String)xmlObj;
                CampaignDetailParser response = XmlUtils.parseElement(xmlResponse, "GetCampaignDetailResponse", CampaignDetailParser.class);

                if (completeHandler != null) {
                    // There is no null check on response before getCampaignDetail is called.
                    completeHandler.onDetailLoaded(response.getCampaignDetail());
                }
            }
        });

        task.setShowErrors(false);
        try {
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
            // An IOException from building the request goes to onError. In that case the request
            // is never sent.
            task.sendRequest("Campaigns/GetCampaignDetail", buildGetCampaignDetailRequest(campaignId), ProxyUser.getActiveIndex());
        } catch (IOException e) {
            completeHandler.onError();
        }
    }

    /**
     * Builds the XML request for the campaign detail.
     *
     * @param campaignId A campaign card identifier.
     * @return Returns the request XML as a string.
     * @throws IOException This method throws an IOException.
     */
    private static String buildGetCampaignDetailRequest(String campaignId) throws IOException {
        XmlWriter request = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);

        request.startDocumentUtf8();
        request.startTag("GetCampaignDetailRequest");
        request.writeElement("CampaignID", campaignId);
        request.endTag("GetCampaignDetailRequest");
        request.endDocument();

        return request.toString();
    }

    /**
     * Server request to audit a campaign.
     *
     * @param campaignId An COPPER campaign ID.
     * @param action A campaign audit action identifier.
     */
    public static void auditCampaign(String campaignId, CampaignAuditAction action) {
        // Null handlers mean this is a one-way call with no result delivered to anyone.
        CustomAsyncTask task = new CustomAsyncTask(null, null);

        task.setShowErrors(false);

        try {
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
            // Build failures are ignored, so the audit is silently dropped.
            task.sendRequest("Campaigns/AuditCampaigns", buildAuditCampaignsRequest(campaignId, action), ProxyUser.getActiveIndex());
        }catch (IOException e){
        }
    }

    /**
     * Generates XML to audit the way user has used campaigns.
     *
     * @param campaignId An OpenCopper campaign ID.
     * @param action A campaign audit action identifier.
     * @return Returns XML as a string.
     * @throws IOException This method throws an IOException.
     */
    private static String buildAuditCampaignsRequest(String campaignId, CampaignAuditAction action) throws IOException{
        XmlWriter request = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);

        request.startDocumentUtf8();
        request.startTag("AuditCampaignsRequest");
        request.writeElement("CampaignID", campaignId);
        // The wire value is the enum's own code (4, 5, 6), not its ordinal.
        request.writeElement("CampaignAction", Integer.toString(action.getValue()));
        request.endTag("AuditCampaignsRequest");
        request.endDocument();

        return request.toString();
    }

    /**
     * Server request to dismiss a campaign.
     *
     * @param campaignId An COPPER campaign ID.
     */
    public static void dismissCampaign(String campaignId) {
        CustomAsyncTask task = new CustomAsyncTask(null, null);

        task.setShowErrors(false);

        try {
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
            // Build failures are ignored; the dismiss is silently dropped.
            task.sendRequest("Campaigns/DismissCampaign", buildDismissCampaignRequest(campaignId), ProxyUser.getActiveIndex());
        }catch (IOException e){
        }
    }

    /**
     * Generates XML to dismiss a campaign.
     *
     * @param campaignId An OpenCopper campaign ID.
     * @return Returns XML as a string.
     * @throws IOException This method throws an IOException.
     */
    private static String buildDismissCampaignRequest(String campaignId) throws IOException {
        XmlWriter request = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);

        request.startDocumentUtf8();
        request.startTag("DismissCampaignRequest");
        request.writeElement("CampaignID", campaignId);
        request.endTag("DismissCampaignRequest");
        request.endDocument();

        return request.toString();
    }
}
