package epic.mychart.android.library.webapp;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.customobjects.ServiceResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server for the URL of a MyChart web page (a login-token mode) for the active patient,
 * and hands back only the URL.
 */
public final class WebAppService
{
    /**
     * Told the URL of the page, or why it could not be had.
     */
    public interface Callback
    {
        void onSuccess(String url);

        void onFailure(ServiceResponse error);
    }

    private WebAppService()
    {
    }

    /**
     * @param mode        The login-token mode of the page
     * @param visitFilter Limits the page to one visit; none when null or blank
     * @param showRcovid  Whether the page also lists the COVID-19 questionnaires
     * @param callback    Told the URL or the failure
     * @throws IOException when the request cannot be written
     */
    public static void requestUrl(String mode, String visitFilter, boolean showRcovid, final Callback callback) throws IOException
    {
        List<Parameter> parameters = new ArrayList<>();
        if (!StringUtils.isNullOrWhiteSpace(visitFilter))
        {
            parameters.add(new Parameter("visitFilter", visitFilter));
        }
        parameters.add(new Parameter("showRcovid", showRcovid ? "1" : "0"));

        requestUrl(mode, parameters, true, callback);
    }

    /**
     * @param mode        The login-token mode of the page
     * @param parameters  The parameters of the mode
     * @param addLanguage Whether the current language is added to the parameters
     * @param callback    Told the URL or the failure
     * @throws IOException when the request cannot be written
     */
    public static void requestUrl(String mode, List<Parameter> parameters, boolean addLanguage, final Callback callback) throws IOException
    {
        WebAppHelper.requestLoginToken(mode, parameters, addLanguage, -1, new LoginTokenCallback(new WebAppHelper.UrlCreationListener()
        {
            @Override
            public void onUrlCreated(WebAppHelper.WebUrlInfo session)
            {
                callback.onSuccess(session == null ? null : session.getMyChartUrl());
            }

            @Override
            public void onUrlCreationFailed(ServiceResponse errorInfo)
            {
                callback.onFailure(errorInfo);
            }
        }));
    }
}
