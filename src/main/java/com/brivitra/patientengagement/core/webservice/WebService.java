/*
 * Builds and runs one HTTP call: callers chain setters to record the URL, headers, parameters,
 * request and response processors and listeners, then call run. run hands the parameter map to the
 * request processor and starts a WebServiceTask with this object as its descriptor, on a shared
 * 10-thread pool or on AsyncTask's default executor. The descriptor methods supply the URL,
 * headers, body and length, and parse the response. They also report completion or errors to the
 * listeners. handleResponseContent also reads community-link response headers into state that
 * getFailedOrganizations and hasRefreshableOrganizationLink expose afterwards.
 */
package com.brivitra.patientengagement.core.webservice;

import android.os.AsyncTask;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.serverdebug.ServerDebugHeader;
import com.brivitra.patientengagement.core.utilities.serverdebug.ServerDebugProvider;
import com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WebService<T> implements IWebService<T>, IWebServiceTaskDescriptor<T> {
    private OnWebServiceCompleteListener<T> _onWebServiceCompleteListener;
    private OnWebServiceErrorListener _onWebServiceErrorListener;
    private final HashMap<String, Object> _parameters;
    private IWebRequestProcessor _requestProcessor;
    private IWebResponseProcessor<T> _responseProcessor;
    private String _url;
    private String _userAgent;
    private String _authorization;
    private boolean _isThreaded;
    private final HashMap<String, String> _headers;
    private static ThreadPoolExecutor sCustomThreadPoolExecutor;
    /**
     * Changes only when handleResponseContent runs with an organization that supports
     * HAPPY_TOGETHER; otherwise it keeps its previous value.
     */
    private boolean _hasRefreshableOrganizationLink;
    /**
     * Rebuilt on every handleResponseContent call and stays null until the first one, so
     * getFailedOrganizations must come after a response.
     */
    private List<PEOrganizationInfo> _externalOrganizations;
    /**
     * Zero or less leaves the task's own timeout in place; run passes only positive values.
     */
    private int _timeout = 0;

    private final String COMMUNITY_LINK_STATUS_HEADER_KEY = "COMMUNITY_LINK_STATUS";
    private static final String COMMUNITY_DXR_STATUS_HEADER_KEY = "COMMUNITY_HAS_DXR_LINK";
    /**
     * A link status equal to this value counts as success; getFailedOrganizations collects every
     * other value.
     */
    private final int COMMUNITY_LINK_STATUS_SUCCESS = 1;
    private final String COMMUNITY_LINK_STATUS_ORG_DELIMITER = "~";
    private final String COMMUNITY_LINK_STATUS_PREFIX = "X-Epic-H2G-CommunityLinkHeader";

    //Constructor
    public WebService(boolean isThreaded) {
        _isThreaded = isThreaded;
        _parameters = new HashMap<>();
        _headers = new HashMap<>();
    }

    public WebService () {
        this(false);
    }

    //Thread Handling
    public static Executor getCustomThreadPoolExecutor() {
        // Built once on first use and then shared by every threaded WebService instance.
        if (sCustomThreadPoolExecutor == null) {
            long keepAliveTime = ((ThreadPoolExecutor)AsyncTask.THREAD_POOL_EXECUTOR).getKeepAliveTime(TimeUnit.MILLISECONDS);

            BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
            // Core and maximum sizes are both 10 and the queue is unbounded, so at most 10 calls
            // run at once and the rest wait in the queue instead of being rejected.
            sCustomThreadPoolExecutor = new ThreadPoolExecutor(10, 10, keepAliveTime, TimeUnit.MILLISECONDS, workQueue);
        }

        return sCustomThreadPoolExecutor;
    }

    private void setHasRefreshableOrganizationLink(boolean isHasRefreshableOrgLink) {
        _hasRefreshableOrganizationLink = isHasRefreshableOrgLink;
    }

    //Builder Methods
    @Override
    public IWebService<T> addHeader(String key, String value) {
        // Null or blank keys and null values are dropped without error; a repeated key replaces
        // the earlier value.
        if(!StringUtils.isNullOrWhiteSpace(key) && value != null)
            _headers.put(key, value);

        return this;
    }

    @Override
    public IWebService<T> addParameter(String key, Object value) {
        _parameters.put(key, value);
        return this;
    }

    public List<PEOrganizationInfo> getFailedOrganizations() {
        List<PEOrganizationInfo> failed = new ArrayList<PEOrganizationInfo>();
        // Keeps each organization whose link status is not COMMUNITY_LINK_STATUS_SUCCESS; an empty
        // list means every parsed organization linked, or none were parsed.
        for(PEOrganizationInfo orgInfo : _externalOrganizations) {
            if(orgInfo.getLinkStatus() != COMMUNITY_LINK_STATUS_SUCCESS) {
                failed.add(orgInfo);
            }
        }
        return failed;
    }

    @Override
    public String getQueryParams() {
        return _requestProcessor.getQueryParams();
    }

    @Override
    public HashMap<String, String> getRequestHeaders() {
        // Headers are added in a fixed order, so later entries replace earlier ones with the same
        // key. Custom headers can override Accept, Authorization or User-Agent, and the server
        // debug header overrides everything. HashMap keys are case-sensitive, so "Content-Type"
        // added with addHeader becomes a second entry beside "Content-type".
        HashMap<String, String> requestHeaders = new HashMap<>();

        if(_requestProcessor != null) {
            String contentType = _requestProcessor.getMimeType();
            if(!StringUtils.isNullOrWhiteSpace(contentType))
                requestHeaders.put("Content-type", contentType);
        }

        if(_responseProcessor != null) {
            String responseType = _responseProcessor.getMimeType();
            requestHeaders.put("Accept", StringUtils.isNullOrWhiteSpace(responseType) ? "*/*" : responseType);
        }else {
            requestHeaders.put("Accept", "*/*");
        }

        if(_authorization != null)
            requestHeaders.put("Authorization", _authorization);

        if(_userAgent != null)
            requestHeaders.put("User-Agent", _userAgent);


        for (String key : _headers.keySet()) {
            requestHeaders.put(key, _headers.get(key));
        }

        ServerDebugHeader debugHeader = ServerDebugProvider.getShared().getWebServiceHeader();
        if (debugHeader != null) {
            requestHeaders.put(debugHeader.getField(), debugHeader.getValue());
        }

        return requestHeaders;
    }

    @Override
    public long getRequestLength() {
        return _requestProcessor.getRequestLength();
    }

    @Override
    public String getUrl() {
        return _url;
    }

    @Override
    public T handleResponseContent(InputStream stream, Map<String, List<String>> headers) throws WebServiceFailedException {
        // Reset first so results from an earlier response never mix with this one.
        _externalOrganizations = new ArrayList<>();
        OrganizationContext context = ContextProvider.get().getContext();
        IPEOrganization currentOrg = context != null ? context.getOrganization() : null;

        // Without an organization in the session context, the authentication component's
        // restricted-access organization is used instead. If neither is found, no link headers are
        // read.
        if(currentOrg == null) {
            IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
            if(authenticationComponentAPI != null) {
                currentOrg = authenticationComponentAPI.getCurrentRestrictedAccessOrganization();
            }
        }

        if(currentOrg != null && currentOrg.isFeatureAvailable(SupportedFeature.HAPPY_TOGETHER)) {

            List<String> linkStatusHeaders = headers.get(COMMUNITY_LINK_STATUS_HEADER_KEY);
            if(linkStatusHeaders != null && linkStatusHeaders.size() > 0) {
                // Only the first header value is parsed. For example,
                // "X-Epic-H2G-CommunityLinkHeader~A~B" yields two entries built from "A" and "B",
                // because the segment equal to the prefix is skipped.
                for (String org : linkStatusHeaders.get(0).split(COMMUNITY_LINK_STATUS_ORG_DELIMITER)) {
                    if(!org.equals(COMMUNITY_LINK_STATUS_PREFIX)) {
                        _externalOrganizations.add(new PEOrganizationInfo(org));
                    }
                }
            }

            List<String> dxrLinkStatusHeaders = headers.get(COMMUNITY_DXR_STATUS_HEADER_KEY);
            // True only when the first value is "true" in any letter case; a missing header, empty
            // list or any other value gives false.
            boolean isHasRefreshableOrgLink = dxrLinkStatusHeaders != null &&
                    dxrLinkStatusHeaders.size() > 0 &&
                    !StringUtils.isNullOrWhiteSpace(dxrLinkStatusHeaders.get(0)) &&
                    dxrLinkStatusHeaders.get(0).equalsIgnoreCase("true");
            setHasRefreshableOrganizationLink(isHasRefreshableOrgLink);

        }
        // The parsed result comes entirely from the response processor; the header work above only
        // updates this object's state.
        return _responseProcessor.getResponse(stream, headers);
    }

    @Override
    public boolean hasPostBody() {
        return _requestProcessor.hasPostBody();
    }

    public boolean hasRefreshableOrganizationLink() {
        return _hasRefreshableOrganizationLink;
    }

    @Override
    public void onComplete(T result) {
        // With no listener set, the result is silently discarded; onError behaves the same way.
        if(_onWebServiceCompleteListener != null)
            _onWebServiceCompleteListener.onWebServiceComplete(result);
    }

    @Override
    public void onError(WebServiceFailedException ex) {
        if(_onWebServiceErrorListener != null)
            _onWebServiceErrorListener.onWebServiceError(ex);
    }

    @Override
    public void populateRequestContent(OutputStream stream) throws WebServiceFailedException {
        _requestProcessor.setPostContent(stream);
    }

    //Builder Methods

    @Override
    public IWebService<T> setAuthorization(String value) {
        _authorization = value;
        return this;
    }

    @Override
    public IWebService<T> setCompleteListener(OnWebServiceCompleteListener<T> listener) {
        _onWebServiceCompleteListener = listener;
        return this;
    }

    @Override
    public IWebService<T> setErrorListener(OnWebServiceErrorListener listener) {
        _onWebServiceErrorListener = listener;
        return this;
    }

    @Override
    public void setIsThreaded(boolean isThreaded) {
        _isThreaded = isThreaded;
    }

    @Override
    public IWebService<T> setRequestProcessor(IWebRequestProcessor requestProcessor) {
        _requestProcessor = requestProcessor;
        return this;
    }

    @Override
    public IWebService<T> setResponseProcessor(IWebResponseProcessor<T> processor) {
        _responseProcessor = processor;
        return this;
    }

    @Override
    public void setTimeout(int timeout) {
        _timeout = timeout;
    }

    @Override
    public IWebService<T> setUrl(String url) {
        _url = url;
        return this;
    }

    @Override
    public IWebService<T> setUserAgent(String value) {
        _userAgent = value;
        return this;
    }

    public void setupRequestProcessor() {
        // _parameters is final and never null, so this runs whenever a request processor has been
        // set.
        if (_requestProcessor != null && _parameters != null) {
            _requestProcessor.setRequestParameters(_parameters);
        }
    }

    //Service Methods
    @Override
    public void run() {
        // Must run before the task starts so the processor has the parameters when it builds the
        // query or body.
        setupRequestProcessor();

        // A new task is created on every call, so run can be called more than once on the same
        // WebService.
        WebServiceTask<T> task = new WebServiceTask<>();
        if (_timeout > 0) {
            task.setTimeout(_timeout);
        }
        if (_isThreaded) {
            task.executeOnExecutor(getCustomThreadPoolExecutor(), this);
        } else {
            task.execute(this);
        }
    }
}
