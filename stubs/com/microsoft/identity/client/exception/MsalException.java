// Stand-in for the sign-in client MSAL (com.microsoft.identity), which no registry reached here
// serves: the members the app calls. Sign-in services are not rebuilt: the client holds no
// accounts, a silent request asks for interaction, an interactive one fails, and nothing is sent.
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {
    private final String errorCode;

    public MsalException(String errorCode) {
        this(errorCode, null);
    }

    public MsalException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
