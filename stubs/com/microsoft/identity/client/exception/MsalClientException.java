// Stand-in for the sign-in client MSAL (com.microsoft.identity), which no registry reached here
// serves: the members the app calls. Sign-in services are not rebuilt: the client holds no
// accounts, a silent request asks for interaction, an interactive one fails, and nothing is sent.
package com.microsoft.identity.client.exception;

public class MsalClientException extends MsalException {
    public MsalClientException(String errorCode) {
        super(errorCode);
    }

    public MsalClientException(String errorCode, String message) {
        super(errorCode, message);
    }
}
