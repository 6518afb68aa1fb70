/*
 * Fills the injectable fields of a BaseNavigationFragment from five providers. The constructor or
 * create stores the providers, and injectMembers asks each one for an instance and hands it to a
 * matching static setter that writes the fragment field directly. The static setters can also be
 * called on their own to set a single field without going through the providers.
 */
package edu.alrizo.alrizo.ui;

import android.app.Application;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import edu.alrizo.alrizo.utility.authentication.AuthenticationManager;
import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.logoutHelper.LogoutHelper;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class BaseNavigationFragment_MembersInjector implements MembersInjector<BaseNavigationFragment> {
    /**
     * Held per dependency; get() is called anew on every injectMembers call, so whether a fragment
     * receives a shared or a fresh instance depends on how each provider is bound.
     */
    public final Provider<Application> applicationProvider;
    public final Provider<AuthenticationManager> authenticationManagerProvider;
    public final Provider<IdentityManager> identityManagerProvider;
    public final Provider<LogoutHelper> logoutHelperProvider;
    public final Provider<TrackingManager> trackingManagerProvider;

    /**
     * Parameters take the tracking provider before the logout provider, unlike the field order, so
     * callers of this constructor and of create must pass them in this order.
     */
    public BaseNavigationFragment_MembersInjector(Provider<Application> applicationProvider, Provider<AuthenticationManager> authenticationManagerProvider, Provider<IdentityManager> identityManagerProvider, Provider<TrackingManager> trackingManagerProvider, Provider<LogoutHelper> logoutHelperProvider) {
        this.applicationProvider = applicationProvider;
        this.authenticationManagerProvider = authenticationManagerProvider;
        this.identityManagerProvider = identityManagerProvider;
        this.trackingManagerProvider = trackingManagerProvider;
        this.logoutHelperProvider = logoutHelperProvider;
    }

    public static MembersInjector<BaseNavigationFragment> create(Provider<Application> applicationProvider, Provider<AuthenticationManager> authenticationManagerProvider, Provider<IdentityManager> identityManagerProvider, Provider<TrackingManager> trackingManagerProvider, Provider<LogoutHelper> logoutHelperProvider) {
        return new BaseNavigationFragment_MembersInjector(applicationProvider, authenticationManagerProvider, identityManagerProvider, trackingManagerProvider, logoutHelperProvider);
    }

    /**
     * Sets fields in a fixed order: application, authentication, identity, tracking, logout; an
     * exception thrown by any provider leaves the later fields unset.
     */
    @Override
    public void injectMembers(BaseNavigationFragment baseNavigationFragment) {
        injectApplication(baseNavigationFragment, this.applicationProvider.get());
        injectAuthenticationManager(baseNavigationFragment, this.authenticationManagerProvider.get());
        injectIdentityManager(baseNavigationFragment, this.identityManagerProvider.get());
        injectTrackingManager(baseNavigationFragment, this.trackingManagerProvider.get());
        injectLogoutHelper(baseNavigationFragment, this.logoutHelperProvider.get());
    }

    /**
     * Assigns the field straight, so the field must be reachable from this package; the annotation
     * names the exact field being written.
     */
    @InjectedFieldSignature("edu.alrizo.alrizo.ui.BaseNavigationFragment.application")
    public static void injectApplication(BaseNavigationFragment baseNavigationFragment, Application application) {
        baseNavigationFragment.application = application;
    }

    @InjectedFieldSignature("edu.alrizo.alrizo.ui.BaseNavigationFragment.authenticationManager")
    public static void injectAuthenticationManager(BaseNavigationFragment baseNavigationFragment, AuthenticationManager authenticationManager) {
        baseNavigationFragment.authenticationManager = authenticationManager;
    }

    @InjectedFieldSignature("edu.alrizo.alrizo.ui.BaseNavigationFragment.identityManager")
    public static void injectIdentityManager(BaseNavigationFragment baseNavigationFragment, IdentityManager identityManager) {
        baseNavigationFragment.identityManager = identityManager;
    }

    @InjectedFieldSignature("edu.alrizo.alrizo.ui.BaseNavigationFragment.trackingManager")
    public static void injectTrackingManager(BaseNavigationFragment baseNavigationFragment, TrackingManager trackingManager) {
        baseNavigationFragment.trackingManager = trackingManager;
    }

    /**
     * Like the other setters, a null argument is stored as is, with no check.
     */
    @InjectedFieldSignature("edu.alrizo.alrizo.ui.BaseNavigationFragment.logoutHelper")
    public static void injectLogoutHelper(BaseNavigationFragment baseNavigationFragment, LogoutHelper logoutHelper) {
        baseNavigationFragment.logoutHelper = logoutHelper;
    }
}
