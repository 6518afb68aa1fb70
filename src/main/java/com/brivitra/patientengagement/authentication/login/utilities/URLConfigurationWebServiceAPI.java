/*
 * Fetches login configuration either as a file from a given URL or from an instance's
 * getLoginInformation JSON endpoint, and passes the result to caller-supplied listeners. Each
 * static load method builds a request through a lazily created shared instance, attaches listeners
 * plus any extra headers and parameters, then runs it. A null parsed response counts as a failure,
 * so success callbacks only receive non-null results.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.GetLoginInformationResponse;
import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.processor.GetRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.JsonRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor;

public class URLConfigurationWebServiceAPI {

    public interface ILoadingListener {
        void onSuccess(@NonNull LoginConfigurationFile file);
        void onFailure();
    }

    private static URLConfigurationWebServiceAPI _instance;

    /**
     * Created on first use and reused on every later call.
     */
    private static URLConfigurationWebServiceAPI getApi(){
        if(_instance != null){
            return _instance;
        }
        _instance = new URLConfigurationWebServiceAPI();
        return _instance;
    }

    /**
     * Both outcomes reach the listener: request errors and a null parse result call onFailure, so
     * onSuccess always receives a file.
     */
    public static void loadConfigFile(@NonNull String url, @NonNull final ILoadingListener listener) {
        WebService<LoginConfigurationFile> webService = getApi().getConfigFile(url);
        webService.setCompleteListener(new OnWebServiceCompleteListener<LoginConfigurationFile>() {
            @Override
            public void onWebServiceComplete(LoginConfigurationFile loginConfigurationFile) {
                if (loginConfigurationFile == null) {
                    listener.onFailure();
                    return;
                }
                listener.onSuccess(loginConfigurationFile);
            }
        });

        webService.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                listener.onFailure();
            }
        });

        webService.run();
    }

    /**
     * onErrorListener is called both for request errors and for a null parsed response, so it must
     * be non-null. Headers and parameters are all added before run, so they are sent with the
     * request.
     */
    public static void loadConfigFileFromIC(
            @NonNull String instanceUrl,
            @Nullable String websiteName,
            @NonNull OnWebServiceCompleteListener<GetLoginInformationResponse> onCompleteListener,
            OnWebServiceErrorListener onErrorListener) {
        WebService<GetLoginInformationResponse> webService = getApi().getConfigFileFromIC(instanceUrl);
        webService.setCompleteListener(new OnWebServiceCompleteListener<GetLoginInformationResponse>() {
            @Override
            public void onWebServiceComplete(GetLoginInformationResponse getLoginInformationResponse) {
                if (getLoginInformationResponse == null) {
                    // A null result becomes a ResponseParsingError whose message is the anonymous
                    // listener's class name.
                    onErrorListener.onWebServiceError(new WebServiceFailedException(WebServiceExceptionType.ResponseParsingError, getClass().getName()));
                    return;
                }
                onCompleteListener.onWebServiceComplete(getLoginInformationResponse);
            }
        });

        webService.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                onErrorListener.onWebServiceError(e);
            }
        });

        // The website name header is sent only when the name is non-blank.
        if (!StringUtils.isNullOrWhiteSpace(websiteName)) {
            webService.addHeader("X-Epic-WebsiteName", websiteName);
        }

        IMyChartRefComponentAPI mcrApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IApplicationComponentAPI applicationApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Supported applications and locale are sent only when both component APIs are registered;
        // if either is missing, neither is added.
        if (mcrApi != null && applicationApi != null) {
            webService.addParameter("SupportedApplications", mcrApi.getApplicationKeys());
            webService.addHeader("X-Epic-Locale", applicationApi.getCommandLocale().getCommandCode());
        }

        webService.run();
    }

    @NonNull
    public WebService<LoginConfigurationFile> getConfigFile(@NonNull String url) {
        WebService<LoginConfigurationFile> webService = new WebService<>(true);
        webService.setUrl(url);
        webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        // Sends a plain GET, and ConfigurationFileProcessor parses the body into a
        // LoginConfigurationFile.
        webService.setRequestProcessor(new GetRequestProcessor());
        webService.setResponseProcessor(new ConfigurationFileProcessor());

        return webService;
    }

    @NonNull
    public WebService<GetLoginInformationResponse> getConfigFileFromIC(@NonNull String baseUrl) {
        WebService<GetLoginInformationResponse> webService = new WebService<>(true);
        webService.setUrl(baseUrl + "_2021/getLoginInformation");
        webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        webService.setRequestProcessor(new JsonRequestProcessor());
        // The JSON response is mapped onto GetLoginInformationResponse.
        webService.setResponseProcessor(new MyChartJsonResponseProcessor<>(GetLoginInformationResponse.class, null));

        return webService;
    }
}
