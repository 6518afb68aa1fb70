/*
 * Dagger factory that builds a DeactivateAccountViewModel from providers for the application and
 * the identity manager. create wraps the providers, and get pulls one value from each provider and
 * hands them to newInstance.
 */
package edu.alrizo.alrizo.ui.deactivateaccount;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.IdentityManager;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DeactivateAccountViewModel_Factory implements Factory<DeactivateAccountViewModel> {
    public final Provider<Application> applicationProvider;
    public final Provider<IdentityManager> identityManagerProvider;

    @Override
    public DeactivateAccountViewModel get() {
        // Each call asks both providers again and returns a new view model, because this factory
        // caches nothing.
        return newInstance(this.applicationProvider.get(), this.identityManagerProvider.get());
    }

    public DeactivateAccountViewModel_Factory(Provider<Application> provider, Provider<IdentityManager> provider2) {
        this.applicationProvider = provider;
        this.identityManagerProvider = provider2;
    }

    public static DeactivateAccountViewModel_Factory create(Provider<Application> provider, Provider<IdentityManager> provider2) {
        return new DeactivateAccountViewModel_Factory(provider, provider2);
    }

    /**
     * Static path for callers that already hold both dependencies.
     */
    public static DeactivateAccountViewModel newInstance(Application application, IdentityManager identityManager) {
        return new DeactivateAccountViewModel(application, identityManager);
    }
}
