/*
 * Turns a login token reply into the outcome of URL creation. Reply XML is parsed as a
 * GetMyChartLoginTokenResponse and handed on as the created URL. Errors pass through unchanged.
 */
package epic.mychart.android.library.webapp;

import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.utilities.XmlUtils;

class LoginTokenCallback implements WebAppHelper.LoginTokenListener
{
    final WebAppHelper.UrlCreationListener listener;

    @Override
    public void onSuccess(String resultsAsXml, boolean isSsoPost)
    {
        // Only the parsed XML reaches the listener. The isSsoPost flag is not used here.
        GetLoginTokenResponse results = XmlUtils.parseElement(resultsAsXml, "GetMyChartLoginTokenResponse", GetLoginTokenResponse.class);

        listener.onUrlCreated(results);
    }

    @Override
    public void onError(ServiceResponse error)
    {
        listener.onUrlCreationFailed(error);
    }

    public LoginTokenCallback(WebAppHelper.UrlCreationListener listener)
    {
        this.listener = listener;
    }
}
