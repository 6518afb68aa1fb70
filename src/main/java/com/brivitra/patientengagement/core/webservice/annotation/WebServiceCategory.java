package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * A type representative of the category/type/area of service that this web service request falls in.
 * eg. Bedside, MyChart-Mobile, etc
 */
public enum WebServiceCategory {

    /**  Used to generate urls for MyChartMobile RPC */
    MyChartMobile(null, RequestFormat.JSON, ResponseFormat.JSON, TokenType.MyChartLegacyTicket, UrlType.Interconnect),
    /**  Used to generate urls for BedsideMobile RPC */
    Bedside("wcf/Epic.PatientAccess.Bedside.Services.Wcf/Bedside.svc/rest", RequestFormat.JSON, ResponseFormat.JSONWrappedBedside, TokenType.Bedside, UrlType.Interconnect),
    /**  Used to generate urls for TV-Mobile RPC */
    BedsideTV("wcf/Epic.PatientAccess.Bedside.Services.TV/TV.svc/rest", RequestFormat.JSON, ResponseFormat.JSONWrappedBedside, TokenType.OAuth2, UrlType.Interconnect);

    /**
     * Null for MyChartMobile, so callers reading the namespace must handle null; the Bedside
     * categories hold a fixed service path.
     */
    private final String _namespace;
    private final RequestFormat _requestFormat;
    private final ResponseFormat _responseFormat;
    private final TokenType _tokenType;
    private final UrlType _urlType;

    /**
     * Each category bundles the request format, response format, token type and URL type that its
     * requests use.
     */
    WebServiceCategory(String namespace, RequestFormat requestFormat, ResponseFormat responseFormat, TokenType tokenType, UrlType urlType){
        _namespace = namespace;
        _requestFormat = requestFormat;
        _responseFormat = responseFormat;
        _tokenType = tokenType;
        _urlType = urlType;
    }
    /**
     * May return null, which MyChartMobile does.
     */
    public String getNamespace(){
        return _namespace;
    }
    public RequestFormat getRequestFormat(){
        return _requestFormat;
    }
    public ResponseFormat getResponseFormat() {
       return _responseFormat;
    }

    public TokenType getTokenType() {
        return _tokenType;
    }

    public UrlType getUrlType() {
        return _urlType;
    }
}
