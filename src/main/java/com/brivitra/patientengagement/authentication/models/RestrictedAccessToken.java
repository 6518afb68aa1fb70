/*
 * Holds a restricted access token together with its type, username and organization ID. All values
 * are set once in the constructor and have no setters. The token utilities build one only after
 * reading all three strings back from device storage.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * A Repository object that represents a Restricted Access Token for a particular Restricted Access Token Type.
 */

public class RestrictedAccessToken implements IAuthenticationComponentAPI.IRestrictedAccessToken {

    private String _token;

    private String _username;

    private String _orgId;

    private IAuthenticationComponentAPI.RestrictedAccessTokenType _tokenType;

    public RestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType tokenType,
                                 String token,
                                 String username,
                                 String orgId) {
        _tokenType = tokenType;
        _token = token;
        _username = username;
        _orgId = orgId;
    }

    @Override
    public String getOrgId() {
        return _orgId;
    }

    public String getToken() {
        return _token;
    }

    @Override
    public IAuthenticationComponentAPI.RestrictedAccessTokenType getTokenType() {
        return _tokenType;
    }

    @Override
    public String getUsername() {
        return _username;
    }

    @Override
    public boolean hasValues() {
        // True only when the token, username and orgId are each non-null and not whitespace; the
        // token type is not checked, so a null type still passes.
        return !StringUtils.isNullOrWhiteSpace(_token)
                && !StringUtils.isNullOrWhiteSpace(_username)
                && !StringUtils.isNullOrWhiteSpace(_orgId);
    }
}
