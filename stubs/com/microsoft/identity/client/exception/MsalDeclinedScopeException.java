// Stand-in for the sign-in client MSAL (com.microsoft.identity), which no registry reached here
// serves: the members the app calls. Sign-in services are not rebuilt and no sign-in page can show:
// an interactive request signs in as the user the run names, with a token from the token endpoint.
package com.microsoft.identity.client.exception;

public class MsalDeclinedScopeException extends MsalException {
    public MsalDeclinedScopeException(String errorCode) {
        super(errorCode);
    }

    public MsalDeclinedScopeException(String errorCode, String message) {
        super(errorCode, message);
    }
}
