package epic.mychart.android.library.webapp;

import android.content.Context;
import android.os.AsyncTask;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2015;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.core.mychartweb.CookieAllowListManager;
import com.brivitra.patientengagement.core.mychartweb.HttpHeaderFieldsManager;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.XmlStreamWriter;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static class that can be used to interact with web API.
 *
 */

public final class WebAppHelper
{
    /**
     * Interface for listening for when web session and url creation completes
     */
    public interface UrlCreationListener
    {
        /**
         * Method to execute when the web session and URL are created
         * @param session {@link WebUrlInfo} object containing the information describing the web session
         */

        void onUrlCreated(WebUrlInfo session);

        /**
         * Method to execute when web session and URL creation fails.
         * @param errorInfo {@link ServiceResponse} object describing the exception.
         */

        void onUrlCreationFailed(ServiceResponse errorInfo);


    }

    /**
     * Interface for listening for when a login token request has a response.
     */

    public interface LoginTokenListener
    {
        /**
         * Method to execute when a login token response has successfully returned information
         * as xml in a string following the GetMyChartLoginTokenResponse schema.
         *
         * @param resultsAsXml The xml from the GetMyChartLoginTokenResponse that has not been
         *                      parsed yet.
         * @param isSsoPost The isExternal flag the request was made with.
         */

        void onSuccess(String resultsAsXml, boolean isSsoPost);

        /**
         * Method to execute when a login token response has failed.
         *
         * @param error The service response that describes the failure.
         */

        void onError(ServiceResponse error);
    }

    /**
     * Object that contains all the information describing a web session and request.
     */

    public interface WebUrlInfo
    {
        /**
         * Helper function to get the URL of the web page that was requested.
         *
         * @return URL of the web page that was requested.
         *
         */

        String getMyChartUrl();
        /**
         * Checks if this web request is specified as an SSO POST or not.
         */

        boolean isSsoPost();

        /**
         * Returns the URI encoded POST data for use with SSO POST.
         */

        String getUriEncodedSsoPostData();

        /**
         * Returns the list of allowed hosts for use with SSO POST.
         */

        List getAllowedHosts();
    }

    /**
     * Method used to add a cookie to the allow list.
     * @param cookieName Name of cookie to add to allow list.
     */

    public static void allowCookie(String cookieName)
    {
        // Registration goes through the shared allow list instance, so the cookie stays allowed
        // for every web session until it is removed or the list is cleared.
        CookieAllowListManager.getInstance().addCookieToAllowList(cookieName);
    }


    /**
     * Method used to remove cookie from allow list.
     * @param cookieName Name of cookie to remove from allow list.
     */

    public static void disallowCookie(String cookieName)
    {
        // Removing a name that is not on the list goes straight to the shared manager; this method
        // adds no check of its own.
        CookieAllowListManager.getInstance().removeCookieFromAllowList(cookieName);
    }


    /**
     * @return True if mobile optimized web feature is available to use.
     *         False otherwise.
     */

    public static boolean isMobileOptimizedWebEnabled()
    {
        return ProxyUser.isFeatureAvailable(EpicServicesAvailable2015.MobileOptimizedWeb);
    }

    /**
     * Clears the allow list of all cookies.
     */

    public static void clearAllowedCookies()
    {
        // This empties the shared allow list for all callers, not just cookies added through this
        // helper.
        CookieAllowListManager.getInstance().clearAllCookiesFromAllowList();
    }

    /**
     * Helper method to get all the currently registered http headers
     *
     * @return a map of the http headers fields name and their values.
     */

    public static Map<String,String> getHttpHeaderFields() {
        return HttpHeaderFieldsManager.getInstance().getAllHttpHeaderFields();
    }

    /**
     * @return the names of the cookies currently on the allow list.
     */

    public static Set getAllowedCookies()
    {
        return CookieAllowListManager.getInstance().getCookiesInAllowList();
    }

    /**
     * Helper method to easily remove http header from the MyChart web requests.
     * @param keyName name of the header to be removed.
     */

    public static void removeHttpHeader(String keyName)
    {
        HttpHeaderFieldsManager.getInstance().removeHttpHeaderField(keyName);
    }

    /**
     * @return True if nopinjump feature is available to use.
     *         False otherwise.
     */

    public static boolean isNppJumpEnabled(boolean isNopMode)
    {
        // In the nopin mode both the 2018 jump feature and mobile optimized web must be available.
        // Otherwise only mobile optimized web decides.
        if (isNopMode)
        {
            return ProxyUser.isFeatureAvailable(EpicServicesAvailable2018.NPP_MOBILE_OPTIMIZED_JUMP) && isMobileOptimizedWebEnabled();
        }
        else
        {
            return isMobileOptimizedWebEnabled();
        }
    }


    /**
     * Checks if provided http header is allowed.
     *
     * @param key Name of the httpHeader to check if it is allowed or not
     * @return True if httpHeader is allowed.
     * False otherwise.
     */

    public static boolean isHttpHeaderAllowed(String key)
    {
        return HttpHeaderFieldsManager.getInstance().isHttpHeaderFieldAllowed(key);
    }


    /**
     * Helper method to clear and remove all of the previously set HttpHeaders.
     */

    public static void removeAllHttpHeaders() {
        HttpHeaderFieldsManager.getInstance().removeAllHttpHeaderFields();
    }


    /**
     * Request a login token from the web server for the specified mode and parameters. Does not
     * actually create a whole web session.
     * @param mode Mode that will be used in the request
     * @param parameterList Parameters for the mode.
     * @param addLanguage Set to true if language needs to be added to parameterList, false if not.
     * @param patientIndex The Patient Index to be used in the request.
     * @param listener Listener to listen for when request completes.
     * @return {@link CustomAsyncTask}
     */

    public static AsyncTask requestLoginToken(String mode, List<Parameter> parameterList, boolean addLanguage, int patientIndex, LoginTokenListener listener) throws IOException
    {
        // Has no parent activity, is never external, and sends an empty organization ID.
        return requestLoginTokenWithDefaults(null, mode, parameterList, addLanguage, patientIndex, listener);
    }

    private static AsyncTask requestLoginTokenWithDefaults(MyChartActivity activity,
                                                           String mode,
                                                           List<Parameter> parameterList,
                                                           boolean addLanguage,
                                                           int patientIndex,
                                                           LoginTokenListener listener) throws IOException
    {
        return startLoginTokenTask(activity, mode, parameterList, addLanguage, patientIndex, listener, false, "");
    }

    /**
     * Helper method to initiate login token task
     *
     * @param activity MyChartActivity The MyChart activity that will be used as the parent for login
     *                 request. May be null.
     * @param mode The mode to make the request with.
     * @param parameters The parameters to make the request with.
     * @param addLanguage True if should add current language to parameters.
     * @param patientIndex The index of the patient to be used in the request. Indexes out of range
     *                     are replaced by the active index.
     * @param listener the listener for the request.
     * @param isExternal True if should mark request as external, false if not.
     * @param orgId Organization ID to be added to the request
     *
     * @return {@link CustomAsyncTask}, or null if the request was not started
     */
    public static AsyncTask startLoginTokenTask(final MyChartActivity activity,
                                                String mode,
                                                List<Parameter> parameters,
                                                boolean addLanguage,
                                                int patientIndex,
                                                final LoginTokenListener listener,
                                                boolean isExternal,
                                                String orgId) throws IOException
    {
        // A null mode, or a state where requests may not be sent, returns null before any task is
        // built. In that case neither listener callback ever runs.
        if (mode == null || !TextViewUtil.canSendRequest())
        {
            return null;
        }

        // The writer only forwards to the listener. A null listener means the result and any error
        // are dropped silently.
        CustomAsyncTask asmTask = new CustomAsyncTask(activity, new XmlStreamWriter()
        {
            public void handleXml(String xml)
            {
                if (listener != null)
                {
                    // This reports the isExternal flag the request was built with, so callers can
                    // tell an SSO POST response from a plain one.
                    listener.onSuccess(xml, isExternal);
                }
            }

            @Override
            public void writeXml(Object output)
            {
                // The task is expected to hand back the raw response XML as a String; it is passed
                // on unparsed.
                handleXml((String)output);
            }

            @Override
            public void acceptLogger(ServiceResponse errorInfo)
            {
                if (listener != null)
                {
                    listener.onError(errorInfo);
                }
            }
        });

        // Indexes outside 0 to size minus 1 fall back to the active index. For example, with 3
        // patients, both -1 and 3 become the active index, while 0, 1 and 2 stay as given.
        if (patientIndex <= -1 || patientIndex >= WpPatient.getPatientList().size())
        {
            patientIndex = ProxyUser.getActiveIndex();
        }

        // Only the exact, case-sensitive mode "localeawaremainpage" gets the other Access value.
        // Every other mode gets the same default.
        String access = mode.equals("localeawaremainpage") ? "7" : "2";
        String methodName;
        // The 2018 NPP method is used only when the index is still -1 after the fallback and
        // mobile optimized web is available. Any other index, or -1 without that feature, uses the
        // 2015 method.
        if (patientIndex == -1 && isMobileOptimizedWebEnabled())
        {
            // The namespace must be set before sendRequest, because the request is sent using
            // whatever namespace the task holds at that point.
            asmTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2018_Service);
            methodName = "GetMyChartLoginTokenForNpp";
        }
        else
        {
            asmTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2015_Service);
            methodName = "GetMyChartLoginToken";
        }
        // The request body is built synchronously here, so an IOException from the writer reaches
        // the caller before any request is sent.
        asmTask.sendRequest(methodName, buildLoginTokenRequest(mode, parameters, addLanguage, access, isExternal, orgId), patientIndex);

        return asmTask;
    }


    /**
     * Method to build the GetMyChartLoginTokenRequest body
     *
     * @param mode the mode to use in the request
     * @param parameters list of mode parameters
     * @param addLanguage true if mode language should be added to parameters
     * @param access value written to the Access element
     *
     * @return XML body for the request
     */
    private static String buildLoginTokenRequest(String mode,
                                                 List<Parameter> parameters,
                                                 boolean addLanguage,
                                                 String access,
                                                 boolean isExternal,
                                                 String orgId)
            throws IOException
    {
        // The body always uses the 2015 namespace, even when the task was switched to the 2018
        // service.
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2015_Service);
        writer.startDocumentUtf8();
        writer.startTag("GetMyChartLoginTokenRequest");

        writer.writeElement("Mode", mode);
        writer.startTag("Parameters");
        // A null or empty list still writes an empty Parameters element, so the element is always
        // present.
        if ( parameters != null && parameters.size() != 0)
        {
            for (Parameter parameter : parameters)
            {
                writer.startTag("Parameter");
                writer.writeElement("Name", parameter.getName());
                writer.writeElement("Value", parameter.getValue());
                writer.endTag("Parameter");
            }

        }
        // The language parameter is appended after the caller's parameters. If the caller also
        // passed "lang", both entries are written.
        if (addLanguage)
        {
            writer.startTag("Parameter");
            writer.writeElement("Name", "lang");
            writer.writeElement("Value", LocaleUtil.getCommandLocale().getCommandCode());
            writer.endTag("Parameter");
        }
        writer.endTag("Parameters");

        writer.writeElement("Access", access);
        // A current web server must exist when the body is built, because its website name is read
        // here.
        writer.writeElement("WebsiteName", WebServer.getCurrent().getWebsiteName());
        writer.writeElement("IsExternal", Boolean.toString(isExternal));
        // The organization ID is written as given. The default path passes an empty string, not
        // null.
        writer.writeElement("OrgID", orgId);

        writer.endTag("GetMyChartLoginTokenRequest");

        writer.endDocument();

        return writer.toString();
    }

    /**
     * Helper function that clears the current web session and, once the session queue completes,
     * requests a login token for the given mode.
     * @param mode Mode the create the url with.
     * @param customMode Optional value added as the "mode" parameter.
     * @param urlParameters data to be sent in request.
     * @param patientIndex The index of the patient to be used in the request.
     * @param listener Listener to listen for when web app url creation completes.
     */

    public static void openWebSession(Context context, String mode, String customMode, Map<String, String> urlParameters, int patientIndex, final UrlCreationListener listener)
    {
        List<Parameter> paramList = new ArrayList<>();
        // A null or whitespace-only custom mode adds no "mode" parameter. A real value is placed
        // first, ahead of the URL parameters.
        if (!StringUtils.isNullOrWhiteSpace(customMode))
        {
            paramList.add(new Parameter("mode", customMode));
        }

        // urlParameters must not be null. Each entry becomes one Parameter, in the map's iteration
        // order.
        for (String key : urlParameters.keySet())
        {
            paramList.add(new Parameter(key, urlParameters.get(key)));
        }

        // The current session is cleared first, and the token is requested only after the session
        // queue reports completion. This way the new URL is not issued against the old session.
        WebSessionManager.clearCurrentSession(context);
        // The completion flag is passed along but does not stop the token request; a request is
        // made whether or not the queue succeeded.
        WebSessionManager.addWebSessionQueueCompleteListener(true, success -> createLoginToken(mode, paramList, patientIndex, listener, success));

    }

    private static void createLoginToken(String mode, List<Parameter> paramList, int patientIndex, UrlCreationListener listener, boolean success)
    {
        try
        {
            // The language parameter is always added on this path. If the request is not started,
            // no callback reaches the URL listener.
            requestLoginToken(mode, paramList, true, patientIndex, new LoginTokenCallback(listener));
        }
        catch (IOException e)
        {
            // Writer failures are turned into a ServiceResponse, so the caller hears about every
            // outcome through onUrlCreationFailed.
            ServiceResponse errorInfo = new ServiceResponse();
            errorInfo.setException(e);
            listener.onUrlCreationFailed(errorInfo);
        }
    }

    /**
     * Helper function that creates a url and request for the web server using the custom url
     * name mode (custommode) and the active patient index.
     *
     * @param customMode            Custom url name configured in the backend.
     * @param urlParameters         Data to include with the custom url request.
     * @param context               Context to be used for the request
     * @param listener              Listener to listen for if WebAppHelper was able to successfully create the url.
     */
    public static void openCustomModeSession(Context context, String customMode, Map<String, String> urlParameters, final UrlCreationListener listener)
    {
        // This always uses the active patient index. An out-of-range active index is also handled
        // by the fallback in startLoginTokenTask.
        openWebSession(context, "custommode", customMode, urlParameters, ProxyUser.getActiveIndex(), listener);
    }

    /**
     * Helper method to easily add http headers to MyChart web requests
     *
     * @param headerName name of the http header field
     * @param value value of the http header field
     * @return true if the header was successfully set, false otherwise
     */

    public static boolean addHttpHeader(String headerName, String value)
    {
        // The manager's result is returned unchanged, so false means the header was not stored.
        return HttpHeaderFieldsManager.getInstance().setHttpHeaderField(headerName, value);
    }

    private WebAppHelper()
    {
        // Make constructor private, because WebAppHelper is a static class.
    }

}
