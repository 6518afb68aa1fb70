/*
 * Sends the flowsheet web-service requests and routes each reply to a listener. Each public method
 * creates a CustomAsyncTask around an anonymous XmlStreamWriter and sets the MyChart_2014_Service
 * namespace before sending anything. getFlowsheets asks for parsed Flowsheet objects with no body,
 * while the other methods post an XML body, some of it built by a private helper with an XmlWriter
 * on the same namespace. In each callback, writeXml handles the reply and acceptLogger passes the
 * task's ServiceResponse to onError, whereas bad or unsuccessful replies call onError with null.
 * There is no shared state; every method is static and sets up its own task.
 */
package epic.mychart.android.library.trackmyhealth.supportclasses;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.trackmyhealth.listeners.FlowsheetLoadListener;
import epic.mychart.android.library.trackmyhealth.listeners.LoadCallback;
import epic.mychart.android.library.trackmyhealth.listeners.ReadingsLoadListener;
import epic.mychart.android.library.trackmyhealth.listeners.RowsLoadListener;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;
import epic.mychart.android.library.trackmyhealth.models.GetFlowsheetInfoResponse;
import epic.mychart.android.library.trackmyhealth.models.GetReadingsResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlStreamWriter;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Methods for fls web-service calls
 */
public final class FlowsheetService {

    /**
     * Loads all flowsheets.
     * @param listener The callback to perform on success/failure/completion
     */
    public static void getFlowsheets(final RowsLoadListener listener) {
        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
            @Override
            public void writeXml(Object responseObject) {
                // For this object request the reply arrives as an ObjectContainer, so the cast
                // ties this callback to executeForObjects below.
                ObjectContainer container = (ObjectContainer) responseObject;
                handleContainer(container);
            }

            public void handleContainer(ObjectContainer container) {
                // A missing container reports an error with no ServiceResponse, since there is no
                // service detail to pass on.
                if (container == null) {
                    listener.onError(null);
                    return;
                }

                // The Status value comes from the container's extra elements and is upper-cased
                // with US rules, so the match against "SUCCESS" does not depend on the device
                // locale.
                String result = TextUtil.toUpperCaseUs((String) container.getExtraElements().get("Status"));
                if (result.equals("SUCCESS")) {
                    List flowsheets = container.getObjectList();
                    // A successful reply with a null or empty list calls onStart instead of
                    // onRowsLoaded, so onStart here means a successful load with no flowsheets.
                    if (flowsheets == null || flowsheets.isEmpty()) {
                        listener.onStart();
                    } else {
                        listener.onRowsLoaded(flowsheets);
                    }
                } else {
                    listener.onError(null);
                }
            }

            @Override
            public void acceptLogger(ServiceResponse response) {
                // Failures reported by the task itself keep their ServiceResponse, unlike the
                // status checks above, which pass null.
                listener.onError(response);
            }
        });
        // The namespace is set before the request runs so that the request and its reply use the
        // MyChart_2014_Service namespace.
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);

        String webServiceUrl = "Flowsheets";

        // No request body is sent; the reply is parsed into Flowsheet objects taken from elements
        // named "Flowsheet".
        task.executeForObjects(webServiceUrl, null, Flowsheet.class, "Flowsheet");
    }

    /**
     * Loads readings of the specified flowsheet between the specified dates.
     * @param episodeId ID of the flowsheet episode
     * @param startDate Earliest date of the readings, can be null
     * @param endDate Latest date of the readings, can be null
     * @param listener The callback to perform on success/failure/completion
     */
    public static void getReadings(final String episodeId, final Date startDate, final Date endDate,
                                   final ReadingsLoadListener listener) {
        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
            @Override
            public void writeXml(Object response) {
                // For posted requests the reply is the raw XML text, which is checked and parsed
                // here.
                handleResponseBody((String) response);
            }

            public void handleResponseBody(String xml) {
                // An empty or blank reply is treated as a failure before any parsing is tried.
                if (StringUtils.isNullOrWhiteSpace(xml)) {
                    listener.onError(null);
                    return;
                }

                // The GetReadingsResponse element is parsed into its model, and its isSuccess flag
                // decides between an error and handing the whole response to the listener.
                GetReadingsResponse readingsResponse = (GetReadingsResponse) XmlUtils.parseElement(xml, "GetReadingsResponse", GetReadingsResponse.class);
                if (!readingsResponse.isSuccess()) {
                    listener.onError(null);
                    return;
                }

                listener.onReadingsLoaded(readingsResponse);
            }

            @Override
            public void acceptLogger(ServiceResponse response) {
                listener.onError(response);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);

        String webServiceUrl = "Flowsheets/GetReadings";

        // The body is built before posting; if writing the XML throws, the IOException is wrapped
        // in a ServiceResponse and the method returns, so no request is sent.
        String requestBody;
        try {
            requestBody = buildReadingsRequest(episodeId, startDate, endDate);
        } catch (IOException e) {
            listener.onError(new ServiceResponse(e));
            return;
        }

        // The request is posted with the index from ProxyUser.getActiveIndex().
        task.postData(webServiceUrl, requestBody, ProxyUser.getActiveIndex());
    }

    /**
     * Builds the xml payload message for a get readings request to a web-service.
     * @param episodeId ID of the flowsheet episode
     * @param startDate Earliest date of the readings, can be null
     * @param endDate Latest date of the readings, can be null
     * @return The xml payload
     * @throws IOException if writing the xml fails
     */
    private static String buildReadingsRequest(String episodeId, Date startDate, Date endDate) throws IOException {
        // The writer uses the same namespace as the task, so the request elements match what the
        // service expects.
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2014_Service);

        writer.startDocumentUtf8();
        writer.startTag("GetReadingsRequest");
        writer.writeElement("EpisodeID", episodeId);
        // Both dates are formatted with the SERVER format type; the elements are written in the
        // order EpisodeID, StartInstant, EndInstant.
        writer.writeElement("StartInstant", DateUtil.formatDateOfType(null, startDate, DateUtil.DateFormatType.SERVER));
        writer.writeElement("EndInstant", DateUtil.formatDateOfType(null, endDate, DateUtil.DateFormatType.SERVER));
        writer.endTag("GetReadingsRequest");
        writer.endDocument();

        // The finished document is returned as text and becomes the body of the post.
        return writer.toString();
    }

    /**
     * Add the array of FlowsheetReading objects to the web-service
     * @param body The xml body for the web-service call
     * @param listener The callback to perform on success/failure/completion
     */
    public static void addReadings(String body, final LoadCallback listener) {
        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
            @Override
            public void writeXml(Object response) {
                handleResult((String) response);
            }

            public void handleResult(String xml) {
                // The Status text is looked up by element name in the raw reply and upper-cased
                // with US rules before it is compared.
                String status = TextUtil.toUpperCaseUs(XmlUtils.findElementText(xml, "Status"));

                // There are three outcomes: SUCCESS calls onComplete, PARTIAL-SUCCESS calls
                // onStart, and any other status calls onError with null.
                if("SUCCESS".equals(status)) {
                    listener.onComplete();
                } else if("PARTIAL-SUCCESS".equals(status)) {
                    listener.onStart();
                } else {
                    listener.onError(null);
                }
            }

            @Override
            public void acceptLogger(ServiceResponse response) {
                listener.onError(response);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);

        String webServiceUrl = "Flowsheets/AddReadings";

        // The body is posted exactly as the caller built it; this method does not build or check
        // it.
        task.postData(webServiceUrl, body, ProxyUser.getActiveIndex());
    }

    /**
     * Gets the flowsheet info
     * @param episodeId The id of the flowsheet
     * @param listener The callback to perform on success/failure/completion
     */
    public static void getFlowsheetInfo(final String episodeId, final FlowsheetLoadListener listener) {
        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
            @Override
            public void writeXml(Object response) {
                handleResponseBody((String) response);
            }

            public void handleResponseBody(String xml) {
                // This follows the same pattern as getReadings: a blank reply or a false isSuccess
                // gives onError(null), and otherwise only the parsed Flowsheet goes to the
                // listener.
                if (StringUtils.isNullOrWhiteSpace(xml)) {
                    listener.onError(null);
                    return;
                }

                GetFlowsheetInfoResponse infoResponse = (GetFlowsheetInfoResponse) XmlUtils.parseElement(xml, "GetFlowsheetInfoResponse", GetFlowsheetInfoResponse.class);
                if (!infoResponse.isSuccess()) {
                    listener.onError(null);
                    return;
                }

                listener.onFlowsheetLoaded(infoResponse.getFlowsheet());
            }

            @Override
            public void acceptLogger(ServiceResponse response) {
                listener.onError(response);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);

        String webServiceUrl = "FlowsheetInfo";

        String requestBody;
        try {
            // As in getReadings, a failure while writing the body is reported through onError and
            // the post is skipped.
            requestBody = buildFlowsheetInfoRequest(episodeId);
        } catch (IOException e) {
            listener.onError(new ServiceResponse(e));
            return;
        }

        task.postData(webServiceUrl, requestBody, ProxyUser.getActiveIndex());
    }

    /**
     * Builds a GetFlowsheetInfoRequest document that holds only the EpisodeID element.
     */
    private static String buildFlowsheetInfoRequest(String episodeId) throws IOException {
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2014_Service);

        writer.startDocumentUtf8();
        writer.startTag("GetFlowsheetInfoRequest");
        writer.writeElement("EpisodeID", episodeId);
        writer.endTag("GetFlowsheetInfoRequest");
        writer.endDocument();

        return writer.toString();
    }

    /**
     * The private constructor stops instances from being created; the class is used only through
     * its static methods.
     */
    private FlowsheetService() {
    }
}
