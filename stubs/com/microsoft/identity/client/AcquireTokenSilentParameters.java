// Stand-in for the sign-in client MSAL (com.microsoft.identity), which no registry reached here
// serves: the members the app calls. Sign-in services are not rebuilt and no sign-in page can show:
// an interactive request signs in as the user the run names, with a token from the token endpoint.
package com.microsoft.identity.client;

import java.util.List;

public class AcquireTokenSilentParameters {
    public final String authority;
    public final List<String> scopes;
    public final IAccount account;
    public final AuthenticationCallback callback;

    private AcquireTokenSilentParameters(Builder builder) {
        authority = builder.authority;
        scopes = builder.scopes;
        account = builder.account;
        callback = builder.callback;
    }

    public static class Builder {
        private String authority;
        private List<String> scopes;
        private IAccount account;
        private AuthenticationCallback callback;

        public Builder fromAuthority(String authority) {
            this.authority = authority;
            return this;
        }

        public Builder withScopes(List<String> scopes) {
            this.scopes = scopes;
            return this;
        }

        public Builder forAccount(IAccount account) {
            this.account = account;
            return this;
        }

        public Builder withCallback(AuthenticationCallback callback) {
            this.callback = callback;
            return this;
        }

        public AcquireTokenSilentParameters build() {
            return new AcquireTokenSilentParameters(this);
        }
    }
}
