/*
 * Dagger factory that builds a SmartDeviceSettingViewModel from three providers: the application,
 * the identity manager and the tracking manager. create wraps those providers in a factory, and
 * get pulls one value from each provider and passes them to newInstance.
 */
package edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SmartDeviceSettingViewModel_Factory implements Factory<SmartDeviceSettingViewModel> {
    public final Provider<Application> applicationProvider;
    public final Provider<IdentityManager> identityManagerProvider;
    public final Provider<TrackingManager> trackingManagerProvider;

    @Override
    public SmartDeviceSettingViewModel get() {
        // Every call asks all three providers again and constructs a new view model, because
        // nothing is cached in this factory.
        return newInstance(this.applicationProvider.get(), this.identityManagerProvider.get(), this.trackingManagerProvider.get());
    }

    public SmartDeviceSettingViewModel_Factory(Provider<Application> provider, Provider<IdentityManager> provider2, Provider<TrackingManager> provider3) {
        this.applicationProvider = provider;
        this.identityManagerProvider = provider2;
        this.trackingManagerProvider = provider3;
    }

    public static SmartDeviceSettingViewModel_Factory create(Provider<Application> provider, Provider<IdentityManager> provider2, Provider<TrackingManager> provider3) {
        return new SmartDeviceSettingViewModel_Factory(provider, provider2, provider3);
    }

    /**
     * Static path for callers that already hold the three dependencies, bypassing the providers.
     */
    public static SmartDeviceSettingViewModel newInstance(Application application, IdentityManager identityManager, TrackingManager trackingManager) {
        return new SmartDeviceSettingViewModel(application, identityManager, trackingManager);
    }
}
