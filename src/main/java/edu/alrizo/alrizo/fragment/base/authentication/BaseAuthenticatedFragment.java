package edu.alrizo.alrizo.fragment.base.authentication;

import edu.alrizo.alrizo.extension.IdentityExtensionsKt;
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.library.model.response.MobileResponse;

/**
 * A screen for signed-in users only: without an authenticated identity it asks for sign-in before
 * loading, as the base does when the session needs re-authentication.
 */
public class BaseAuthenticatedFragment<T extends MobileResponse<?>> extends BaseFragment<T> {

    @Override
    public boolean isLoginNeeded() {
        return super.isLoginNeeded() || !IdentityExtensionsKt.isAuthenticated(getCurrentIdentity(), alriZoApplication);
    }
}
