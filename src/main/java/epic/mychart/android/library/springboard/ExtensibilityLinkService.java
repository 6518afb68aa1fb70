/*
 * Fetches custom features, custom links and extensible links from the server and reports the
 * results through caller-supplied listener interfaces. The two list fetches and
 * createExtensibleLinkTask wrap a private XmlStreamWriter handler in a CustomAsyncTask. The
 * handler's writeXml casts the response to an XML string, parses it and calls the listener, and
 * its acceptLogger passes failures on. An extensible link can be requested two ways:
 * requestExtensibleLink fills a typed web service object with parameters, while
 * createExtensibleLinkTask posts an XML body that buildExtensibleLinkRequest writes from the same
 * feature fields. All members are static, and the private constructor stops instantiation.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.os.AsyncTask;

import com.brivitra.patientengagement.core.extensibility.interfaces.GeneratedExtensibilityWebServiceAPI;
import com.brivitra.patientengagement.core.extensibility.interfaces.IExtensibilityWebServiceListener;
import com.brivitra.patientengagement.core.extensibility.models.ExtensibilityContextItem;
import com.brivitra.patientengagement.core.extensibility.models.SmartStyleModel;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlStreamWriter;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Service that handles the web service calls for custom features, custom links and extensible links.
 */
public final class ExtensibilityLinkService {
    /**
     * Requests the custom features.
     * @param listener Listener to notify for web service success and failure callbacks
     */
    public static void fetchCustomFeatures(CustomFeatureListener listener) {
        // The handler is built first so that the task reports both the parsed result and any
        // failure back to this listener.
        CustomAsyncTask task = new CustomAsyncTask(new FetchCustomFeatureTask(listener));

        // When the locale's command code is empty, "default" is sent in its place, so the path
        // never carries a blank segment.
        String command = LocaleUtil.getCommandLocale().getCommandCode();
        if (TextUtil.isEmpty(command)) {
            command = "default";
        }

        // This namespace differs from the one fetchCustomLinks uses, so the two requests are not
        // interchangeable.
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        // The path arguments are the platform string "Android" followed by the command code, for
        // example "Android" and "default".
        task.fetchPage("customFeatures", -1, new String[]{"Android", command});
    }

    /**
     * Requests the custom links.
     * @param listener Listener to notify for web service success and failure callbacks
     */
    public static void fetchCustomLinks(LinkListener listener) {
        // Same request shape as fetchCustomFeatures, but the response is parsed from "Link"
        // elements and no validity filtering is applied.
        CustomAsyncTask task = new CustomAsyncTask(new FetchCustomLinkTask(listener));

        String command = LocaleUtil.getCommandLocale().getCommandCode();
        if (TextUtil.isEmpty(command)) {
            command = "default";
        }

        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        task.fetchPage("customLinks", -1, new String[]{"Android", command});
    }

    /**
     * Method to fetch extensible link.
     * @param context Application Context
     * @param feature Feature to fetch extensible link for
     * @param listener Service Response Listener
     */
    public static void requestExtensibleLink(Context context,
                                             CustomFeature feature,
                                             final IExtensibilityWebServiceListener listener,
                                             List<ContextDictionaryItem> contextDictionary,
                                             OrganizationInfo org) {
        // The endpoint depends on this value: a patient context selects the patient endpoint, and
        // null falls through to the organization check.
        PatientContext patientContext = ProxyUser.getActivePatientContext();

        IWebService<com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse> webService;
        if (patientContext != null) {
            webService = GeneratedExtensibilityWebServiceAPI.getApi().getExtensibleLinkPatientContext(patientContext);
        } else {
            OrganizationContext organizationContext = ContextProvider.get().getContext();
            // The user-context endpoint is used only when the organization context and its
            // organization are both non-null and the NPP_FDI_LINK feature is available.
            if (organizationContext != null && organizationContext.getOrganization() != null && organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.NPP_FDI_LINK)) {
                UserContext userContext = ProxyUser.getUserContext();
                webService = GeneratedExtensibilityWebServiceAPI.getApi().getNPPExtensibleLink(userContext);
            } else {
                // Without either endpoint, a WebClientError is reported to the listener right away
                // and no request is made, so the listener must be non-null here.
                WebServiceFailedException error = new WebServiceFailedException(WebServiceExceptionType.WebClientError);
                listener.onWebServiceError(error);
                return;
            }
        }

        // fdiIDType and serverUniqueID are always sent as empty strings, and FDIIDEncrypted
        // carries feature.isEnabled() as "true" or "false".
        webService.addParameter("fdiID", feature.getFdiId())
                .addParameter("fdiIDType", "")
                .addParameter("serverUniqueID", "")
                .addParameter("FDIIDEncrypted", Boolean.toString(feature.isEnabled()));

        // The value stays null when no dictionary is given, so the ContextDictionary parameter is
        // left out; an empty list still sends an empty parameter.
        List<ExtensibilityContextItem> extensibilityContextDictionaryItems = null;
        if (contextDictionary != null) {
            extensibilityContextDictionaryItems = new ArrayList<>();

            for (ContextDictionaryItem item : contextDictionary) {
                // Each item is copied field by field into the service's own model type, keeping
                // the caller's order.
                extensibilityContextDictionaryItems.add(new ExtensibilityContextItem(item.getType(), item.getName(), item.getValue(), item.isEncrypted()));
            }
            webService.addParameter("ContextDictionary", extensibilityContextDictionaryItems);
        }

        // Both IsExternal and OrgID are added together, and only for an external organization that
        // has an ID.
        if (org != null && org.isExternal() && org.getOrganizationID() != null) {
            webService.addParameter("IsExternal", "true")
                    .addParameter("OrgID", org.getOrganizationID());
        }

        // Each optional feature value below is sent only when it is non-empty, under the parameter
        // name shown; for example, fdiCategory becomes NowEncounterCSN and fdiPlacement becomes
        // NowEncounterUCI.
        if (!TextUtil.isEmpty(feature.getFdiCategory())) {
            webService.addParameter("NowEncounterCSN", feature.getFdiCategory());
        }
        if (!TextUtil.isEmpty(feature.getFdiPlacement())) {
            webService.addParameter("NowEncounterUCI",feature.getFdiPlacement());
        }
        if (!TextUtil.isEmpty(feature.getFdiSection())) {
            webService.addParameter("DocumentID",feature.getFdiSection());
        }
        if (!TextUtil.isEmpty(feature.getWebModeUrl())) {
            webService.addParameter("ltkID",feature.getWebModeUrl());
        }
        if (!TextUtil.isEmpty(feature.getFdiSubtitle())) {
            webService.addParameter("ordID",feature.getFdiSubtitle());
        }
        if (!TextUtil.isEmpty(feature.getFdiExtra())) {
            webService.addParameter("ltkInst",feature.getFdiExtra());
        }


        // Styling is sent only when the current organization has a theme and a Context was given,
        // because the model is built from both.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null && context != null) {
            SmartStyleModel smartStyleModel = SmartStyleModel.getSmartStyleModelFromTheme(context, theme);
            webService.addParameter("SmartStyleModel", smartStyleModel);
        }

        // One listener object receives both completion and error callbacks, and both are attached
        // before run is called.
        webService.setCompleteListener(listener);
        webService.setErrorListener(listener);
        webService.run();
    }

    /**
     * Method to fetch extensible link.
     * @param context Application Context
     * @param contextDictionary Key value map of the context dictionary data
     * @param feature Feature to fetch extensible link for
     * @param listener Service Response Listener
     */
    public static AsyncTask createExtensibleLinkTaskFromMap(Context context,
                                                            IWPPatient patient,
                                                            CustomFeature feature,
                                                            Map<String,String> contextDictionary,
                                                            ExtensibleLinkListener listener,
                                                            OrganizationInfo org) {
        // A null or empty map leaves the dictionary null, which createExtensibleLinkTask passes
        // on, and the request then holds an empty ContextDictionary element.
        List<ContextDictionaryItem> dictionary = null;
        if (contextDictionary != null && !contextDictionary.isEmpty()) {
            dictionary = new ArrayList<>();
            for (Map.Entry<String,String> entry: contextDictionary.entrySet()) {
                // Every entry is given the type "1", with the map key as the name and the map
                // value as the value, in the map's iteration order.
                dictionary.add(new ContextDictionaryItem("1", entry.getKey(), entry.getValue()));
            }
        }

        return createExtensibleLinkTask(context, patient, feature, dictionary, listener, org);
    }

    /**
     * Helper method that will get an extensible link for the provided feature.
     * @param context The Application Context
     * @param patient The patient the link is requested for.
     * @param feature The feature we want the extensible link for.
     * @param contextDictionary List of key value pairs for the extensible link context dictionary.
     * @param listener The listener to receive success and failure callbacks
     */
    public static AsyncTask createExtensibleLinkTask(Context context,
                                                     IWPPatient patient,
                                                     CustomFeature feature,
                                                     List<ContextDictionaryItem> contextDictionary,
                                                     ExtensibleLinkListener listener,
                                                     OrganizationInfo org) {
        // The handler keeps the listener, and CustomAsyncTask delivers the response or failure to
        // it.
        FetchExtensibleLink extensibleTask = new FetchExtensibleLink(listener);
        CustomAsyncTask task = new CustomAsyncTask(extensibleTask);

        // This namespace matches the one buildExtensibleLinkRequest gives its XmlWriter, so the
        // request body and the endpoint agree.
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);

        try {
            // Looks up the patient's position in WpPatient's list; this index is passed to
            // postData and also picks the URL form.
            int index = WpPatient.indexOfPatient(patient);
            String pathUrl = "Extensibility/GetExtensibleLink";

            // When the patient is not found, the path is prefixed with the index, for example
            // "-1/Extensibility/GetExtensibleLink", and -1 is still passed as the index.
            if (index == -1) {
                pathUrl = -1 + "/" + pathUrl;
            }

            // The body is built before posting, so an IOException from the writer skips postData
            // entirely.
            String postData = buildExtensibleLinkRequest(context, feature, contextDictionary, org);
            task.postData(pathUrl, postData, index);
        } catch (IOException e) {
            // The failure is reported at once, wrapped in a ServiceResponse, and a null listener
            // is tolerated here.
            if (listener != null) {
                listener.onFailGetExtensibleLink(new ServiceResponse(e));
            }
        }

        // The task is returned even when building the body failed, in which case postData was
        // never called on it.
        return task;
    }

    /**
     * Helper method that builds the fetch extensible link request.
     * @param feature The feature the request will be built for.
     * @param contextDictionary List of key value pairs for the extensible link context dictionary.
     * @return A string representation of the xml request.
     * @throws IOException if the request could not be written
     */
    private static String buildExtensibleLinkRequest(Context context,
                                                     CustomFeature feature,
                                                     List<ContextDictionaryItem> contextDictionary,
                                                     OrganizationInfo org) throws IOException {
        // Writes the request in a fixed element order: fdiID, the two empty IDs,
        // ContextDictionary, the optional organization pair, FDIIDEncrypted, the optional feature
        // fields and then the optional styling.
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2016_Service);
        writer.startDocumentUtf8();

        writer.startTag("GetExtensibleLinkRequest");
        writer.writeElement("fdiID", feature.getFdiId());
        writer.writeElement("fdiIDType", "");

        writer.writeElement("serverUniqueID", "");
        // The ContextDictionary element is always written, so a null dictionary yields an empty
        // element rather than a missing one.
        writer.startTag("ContextDictionary");

        if (contextDictionary != null) {
            for (ContextDictionaryItem item : contextDictionary) {
                writer.startTag("ContextItem");
                writer.writeElement("Type", item.getType());
                writer.writeElement("Name", item.getName());
                writer.writeElement("Value", item.getValue());
                // IsEncrypted is written as the text "true" or "false".
                writer.writeElement("IsEncrypted", Boolean.toString(item.isEncrypted()));
                writer.endTag("ContextItem");
            }
        }

        writer.endTag("ContextDictionary");

        // The same external-organization rule as requestExtensibleLink, so both paths send
        // IsExternal and OrgID under the same conditions.
        if (org != null && org.isExternal() && org.getOrganizationID() != null) {
            writer.writeElement("IsExternal", "true");
            writer.writeElement("OrgID", org.getOrganizationID());
        }
        // FDIIDEncrypted takes its value from feature.isEnabled(), just as in
        // requestExtensibleLink.
        writer.writeElement("FDIIDEncrypted", Boolean.toString(feature.isEnabled()));

        // These optional fields use the same names and the same non-empty checks as the parameters
        // in requestExtensibleLink.
        if (!TextUtil.isEmpty(feature.getFdiCategory())) {
            writer.writeElement("NowEncounterCSN", feature.getFdiCategory());
        }
        if (!TextUtil.isEmpty(feature.getFdiPlacement())) {
            writer.writeElement("NowEncounterUCI",feature.getFdiPlacement());
        }
        if (!TextUtil.isEmpty(feature.getFdiSection())) {
            writer.writeElement("DocumentID",feature.getFdiSection());
        }
        if (!TextUtil.isEmpty(feature.getWebModeUrl())) {
            writer.writeElement("ltkID", feature.getWebModeUrl());
        }
        if (!TextUtil.isEmpty(feature.getFdiSubtitle())) {
            writer.writeElement("ordID", feature.getFdiSubtitle());
        }
        if (!TextUtil.isEmpty(feature.getFdiExtra())) {
            writer.writeElement("ltkInst", feature.getFdiExtra());
        }


        // The style block is written only when the organization has a theme and a Context is
        // available to resolve its branded colors.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null && context != null) {
            writer.startTag("SmartStyleProperties");
            // Branded colors are converted with toHexColor, while the modal backdrop, the text
            // color, the sizes and the font families below are fixed strings.
            writer.writeElement("ColorBackground", toHexColor(theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR)));
            writer.writeElement("ColorError", toHexColor(theme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR)));
            // ColorHighlight and ColorSuccess are both filled from POSITIVE_BACKGROUND_COLOR.
            writer.writeElement("ColorHighlight", toHexColor(theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR)));
            writer.writeElement("ColorModalBackdrop", "#ffffff");
            writer.writeElement("ColorSuccess", toHexColor(theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR)));
            writer.writeElement("ColorText", "#000000");
            writer.writeElement("DimBorderRadius", "6px");
            writer.writeElement("DimFontSize", "17px");
            writer.writeElement("DimSpacingSize", "8px");
            writer.writeElement("FontFamilyBody", "Source Sans Pro, Roboto");
            writer.writeElement("FontFamilyHeading", "Source Sans Pro, Roboto");
            writer.endTag("SmartStyleProperties");
        }

        writer.endTag("GetExtensibleLinkRequest");

        writer.endDocument();

        // Returns the finished document as one string, which createExtensibleLinkTask posts as the
        // request body.
        return writer.toString();
    }

    /**
     * Converts the color to Hex for XML schema.
     * @param color the color as an int.
     * @return a String representation of the color in Hex.
     */
    private static String toHexColor(int color) {
        // Masking keeps only the RGB bits and drops alpha, and the value is padded to six
        // uppercase hex digits; for example, 0xFF336699 becomes "#336699" and 0x0000000A becomes
        // "#00000A".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    /**
     * Task that handles fetching the custom features.
     */
    private static class FetchCustomFeatureTask implements XmlStreamWriter {
        /**
         * May be null, in which case results and failures are silently dropped.
         */
        private CustomFeatureListener listener;

        public FetchCustomFeatureTask(CustomFeatureListener listener) {
            this.listener = listener;
        }

        @Override
        public void writeXml(Object serviceResult) {
            // The result object is cast to String, so the task must hand over the raw XML text.
            handleCustomFeaturesResponse((String)serviceResult);
        }

        /**
         * Handles the fetch custom features result.
         * @param result Xml string result
         */
        public void handleCustomFeaturesResponse(String result) {
            // Parses every "Feature" element into a CustomFeature inside one container.
            ObjectContainer container = XmlUtils.parseObjectFromString(result, "Feature", CustomFeature.class);
            // Walks the list backwards so that removing an entry does not shift entries not yet
            // visited; with [A valid, B invalid, C invalid], i=2 removes C, i=1 removes B and i=0
            // keeps A, whereas a forward loop would skip C after removing B.
            for (int i = container.getObjectList().size() - 1; i >= 0; i--) {
                @SuppressWarnings("unchecked")
                CustomFeature customFeature = (CustomFeature) container.getObjectList().get(i);
                if (!customFeature.isValid()) {
                    container.getObjectList().remove(i);
                }
            }
            // The listener receives the same container, now holding only valid features.
            if (listener != null) {
                listener.onSuccess(container);
            }
        }

        @Override
        public void acceptLogger(ServiceResponse serviceLogger) {
            // Failures go to onFailure with the task's ServiceResponse unchanged.
            if (listener != null) {
                listener.onFailure(serviceLogger);
            }
        }
    }

    /**
     * Task that handles fetching the custom links.
     */
    private static class FetchCustomLinkTask implements XmlStreamWriter {
        private LinkListener listener;

        public FetchCustomLinkTask(LinkListener listener) {
            this.listener = listener;
        }

        @Override
        public void writeXml(Object serviceResult) {
            handleLinksResponse((String)serviceResult);
        }

        /**
         * Handles the get link result.
         * @param result Xml string result
         */
        public void handleLinksResponse(String result) {
            // Parses every "Link" element into a CustomFeature, with no validity filtering, unlike
            // the custom features handler.
            ObjectContainer container = XmlUtils.parseObjectFromString(result, "Link", CustomFeature.class);
            if (listener != null) {
                listener.onSuccess(container);
            }
        }

        @Override
        public void acceptLogger(ServiceResponse serviceLogger) {
            if (listener != null) {
                listener.onFailure(serviceLogger);
            }
        }
    }

    /**
     * Handles the extensible link response and turns a response without a URL into a failure.
     */
    private static class FetchExtensibleLink implements XmlStreamWriter {
        private ExtensibleLinkListener listener;

        public FetchExtensibleLink(ExtensibleLinkListener listener) {
            this.listener = listener;
        }

        @Override
        public void writeXml(Object serviceResult) {
            handleExtensibleLinkResponse((String)serviceResult);
        }

        /**
         * Handles the get extensible link result.
         * @param result Xml string result
         */
        public void handleExtensibleLinkResponse(String result) {
            if (listener != null) {
                // Parsing happens only when a listener exists, because nobody would receive the
                // result otherwise.
                GetExtensibleLinkResponse response = (GetExtensibleLinkResponse) XmlUtils.parseElement(result, "GetExtensibleLinkResponse", GetExtensibleLinkResponse.class);
                // return a failure if the URL is empty
                if(!TextUtil.isEmpty(response.getUrl())){
                    // Only a response with a non-empty URL counts as success.
                    listener.onGetExtensibleLink(response);
                } else {
                    // An empty URL is reported through a new ServiceResponse built with no
                    // arguments, since no exception caused it.
                    listener.onFailGetExtensibleLink(new ServiceResponse());
                }
            }
        }

        @Override
        public void acceptLogger(ServiceResponse serviceLogger) {
            // Transport and service failures use the same callback as the empty-URL case.
            if (listener != null) {
                listener.onFailGetExtensibleLink(serviceLogger);
            }
        }
    }

    /**
     * Listener that notifies when the custom features have been fetched.
     */
    public interface CustomFeatureListener {
        /**
         * Receives the ServiceResponse from a failed fetch.
         */
        void onFailure(ServiceResponse response);
        /**
         * Receives the container after invalid features have been removed.
         */
        void onSuccess(ObjectContainer container);
    }

    /**
     * Listener that notifies when the custom links have been fetched.
     */
    public interface LinkListener {
        void onFailure(ServiceResponse logger);
        void onSuccess(ObjectContainer container);
    }

    /**
     * Listener that notifies when the extensible link has been fetched.
     */
    public interface ExtensibleLinkListener {
        /**
         * Called both for failed requests and for responses whose URL is empty.
         */
        void onFailGetExtensibleLink(ServiceResponse response);
        /**
         * Receives only responses whose URL is non-empty.
         */
        void onGetExtensibleLink(GetExtensibleLinkResponse extensibleLink);
    }

    /**
     * Blocks instantiation, because every member is static.
     */
    private ExtensibilityLinkService() { }
}
