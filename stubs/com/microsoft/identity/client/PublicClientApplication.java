// Stand-in for the sign-in client MSAL (com.microsoft.identity), which no registry reached here
// serves: the members the app calls. Sign-in services are not rebuilt: the client holds no
// accounts, a silent request asks for interaction, an interactive one fails, and nothing is sent.
package com.microsoft.identity.client;

import android.content.Context;

import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class PublicClientApplication implements IMultipleAccountPublicClientApplication {
    private final Configuration configuration;

    private PublicClientApplication(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * The configuration file is not read: the client's authority is this machine, and no request is
     * made to it.
     */
    public static void createMultipleAccountPublicClientApplication(Context context, int configFileResourceId,
            IPublicClientApplication.IMultipleAccountApplicationCreatedListener listener) {
        try {
            listener.onCreated(new PublicClientApplication(new Configuration(new Authority(new URL("https://127.0.0.1/")))));
        } catch (MalformedURLException e) {
            listener.onError(new MsalClientException("malformed_url", e.getMessage()));
        }
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    @Override
    public void getAccounts(LoadAccountsCallback callback) {
        callback.onTaskCompleted(new ArrayList<>());
    }

    @Override
    public void removeAccount(IAccount account, RemoveAccountCallback callback) {
        callback.onRemoved();
    }

    @Override
    public void acquireToken(AcquireTokenParameters parameters) {
        parameters.callback.onError(new MsalClientException("unsupported", "Interactive sign-in is not available"));
    }

    @Override
    public void acquireTokenSilentAsync(AcquireTokenSilentParameters parameters) {
        parameters.callback.onError(new MsalUiRequiredException("no_account_found", "No account is signed in"));
    }

    public static class Configuration {
        private final Authority defaultAuthority;

        Configuration(Authority defaultAuthority) {
            this.defaultAuthority = defaultAuthority;
        }

        public Authority getDefaultAuthority() {
            return defaultAuthority;
        }
    }

    public static class Authority {
        private final URL authorityURL;

        Authority(URL authorityURL) {
            this.authorityURL = authorityURL;
        }

        public URL getAuthorityURL() {
            return authorityURL;
        }
    }
}
