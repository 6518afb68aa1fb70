// Stand-in for the sign-in client MSAL (com.microsoft.identity), which no registry reached here
// serves: the members the app calls. Sign-in services are not rebuilt and no sign-in page can show:
// an interactive request signs in as the user the run names, with a token from the token endpoint.
package com.microsoft.identity.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalServiceException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PublicClientApplication implements IMultipleAccountPublicClientApplication {

    /**
     * The user an interactive request signs in as (no sign-in page can show here); with none named, the
     * request ends as the user's cancel.
     */
    public static volatile String signInUserName;
    public static volatile String signInPassword;
    /** The token endpoint the requests post to: the run sets the app's IDM token URL here. */
    public static volatile String tokenEndpoint;

    /** The signed-in accounts with their tokens: the client's cache, for the process. */
    private static final List<Session> sessions = new ArrayList<>();

    private final Configuration configuration;

    private PublicClientApplication(Configuration configuration) {
        this.configuration = configuration;
    }

    /** Names the user that interactive requests sign in as (null: the user cancels). */
    public static void signInAs(String userName, String password) {
        signInUserName = userName;
        signInPassword = password;
    }

    /**
     * The configuration file is not read: the client's authority is this machine, and requests go to
     * the token endpoint that the run sets.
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
        List<IAccount> accounts = new ArrayList<>();
        synchronized (sessions) {
            for (Session session : sessions) accounts.add(session.account);
        }
        callback.onTaskCompleted(accounts);
    }

    @Override
    public void removeAccount(IAccount account, RemoveAccountCallback callback) {
        synchronized (sessions) {
            sessions.removeIf(session -> session.account.getId().equals(account.getId()));
        }
        callback.onRemoved();
    }

    @Override
    public void acquireToken(AcquireTokenParameters parameters) {
        String userName = signInUserName;
        String password = signInPassword;
        if (userName == null) {
            onMain(parameters.callback::onCancel);
            return;
        }
        request(parameters.callback, userName, "grant_type=password&username=" + encode(userName) + "&password=" + encode(password == null ? "" : password)
                + "&scope=" + encode(String.join(" ", parameters.scopes)));
    }

    @Override
    public void acquireTokenSilentAsync(AcquireTokenSilentParameters parameters) {
        Session session = null;
        synchronized (sessions) {
            for (Session each : sessions) {
                if (parameters.account != null && each.account.getId().equals(parameters.account.getId())) session = each;
            }
        }
        if (session == null) {
            onMain(() -> parameters.callback.onError(new MsalUiRequiredException("no_account_found", "No account is signed in")));
        } else if (session.expiresOn.after(new Date())) {
            Session cached = session;
            onMain(() -> parameters.callback.onSuccess(cached));
        } else {
            request(parameters.callback, session.userName, "grant_type=refresh_token&refresh_token=" + encode(session.refreshToken));
        }
    }

    /** Posts a grant to the token endpoint off the main thread and answers the callback on it. */
    private static void request(AuthenticationCallback callback, String userName, String form) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(tokenEndpoint).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                JSONObject answer;
                try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                if (status != 200) {
                    MsalException error = answer.optString("error").equals("invalid_grant") && form.startsWith("grant_type=refresh_token")
                            ? new MsalUiRequiredException("invalid_grant", answer.optString("error_description"))
                            : new MsalServiceException(answer.optString("error", "http_" + status), answer.optString("error_description"));
                    onMain(() -> callback.onError(error));
                    return;
                }
                Session session = new Session(answer, userName);
                synchronized (sessions) {
                    sessions.removeIf(each -> each.account.getId().equals(session.account.getId()));
                    sessions.add(session);
                }
                onMain(() -> callback.onSuccess(session));
            } catch (IOException | RuntimeException | org.json.JSONException e) {
                onMain(() -> callback.onError(new MsalClientException("io_error", e.getMessage())));
            }
        }, "msal-token").start();
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** A signed-in account and its tokens; the account is named by the user name the token was issued to. */
    private static final class Session implements IAuthenticationResult, IAccount {
        final IAccount account = this;
        final String userName;
        final String accessToken;
        final String refreshToken;
        final Date expiresOn;

        Session(JSONObject answer, String userName) {
            accessToken = answer.optString("access_token");
            refreshToken = answer.optString("refresh_token");
            expiresOn = new Date(System.currentTimeMillis() + answer.optLong("expires_in", 0) * 1000);
            this.userName = userName;
        }

        @Override
        public IAccount getAccount() {
            return account;
        }

        @Override
        public Date getExpiresOn() {
            return expiresOn;
        }

        @Override
        public String getAccessToken() {
            return accessToken;
        }

        @Override
        public String getId() {
            return userName.toLowerCase(java.util.Locale.ROOT);
        }

        @Override
        public String getUsername() {
            return userName;
        }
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
