/*
 * Builds and wires the app's Hilt component tree. A static builder takes the application context
 * module and returns a singleton component, which hands out builders for retained-activity and
 * service components. The retained component leads to activity components, and those build
 * fragment, view and ViewModel components. App-wide managers live in the singleton component
 * behind memoizing providers and are created lazily by an integer-keyed switch on first get().
 * Child components keep references to their ancestors and read those shared singletons through
 * them. ViewModels are built fresh per request from a class-keyed provider map, while activities,
 * fragments and the application receive members through explicit inject calls.
 */
package edu.alrizo.alrizo;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.activity.base.BaseNavigationActivity;
import edu.alrizo.alrizo.activity.base.BaseNavigationActivity_MembersInjector;
import edu.alrizo.alrizo.di.AppModule;
import edu.alrizo.alrizo.di.ResourceModule_ProvideResourceProviderFactory;
import edu.alrizo.alrizo.ui.BaseNavigationFragment;
import edu.alrizo.alrizo.ui.BaseNavigationFragment_MembersInjector;
import edu.alrizo.alrizo.ui.BaseNavigationTabFragment;
import edu.alrizo.alrizo.ui.account.AccountActivity;
import edu.alrizo.alrizo.ui.account.AccountFragment;
import edu.alrizo.alrizo.ui.account.AccountViewModel;
import edu.alrizo.alrizo.ui.account.AccountViewModel_HiltModules;
import edu.alrizo.alrizo.ui.account.notificationsettings.NotificationSettingsActivity;
import edu.alrizo.alrizo.ui.account.notificationsettings.NotificationSettingsFragment;
import edu.alrizo.alrizo.ui.account.notificationsettings.NotificationSettingsViewModel;
import edu.alrizo.alrizo.ui.account.notificationsettings.NotificationSettingsViewModel_HiltModules;
import edu.alrizo.alrizo.ui.account.secondary.AccountSecondaryActivity;
import edu.alrizo.alrizo.ui.account.secondary.AccountSecondaryFragment;
import edu.alrizo.alrizo.ui.account.secondary.AccountSecondaryViewModel;
import edu.alrizo.alrizo.ui.account.secondary.AccountSecondaryViewModel_HiltModules;
import edu.alrizo.alrizo.ui.account.switchAccount.SwitchAccountActivity;
import edu.alrizo.alrizo.ui.account.switchAccount.SwitchAccountFragment;
import edu.alrizo.alrizo.ui.account.switchAccount.SwitchAccountViewModel;
import edu.alrizo.alrizo.ui.account.switchAccount.SwitchAccountViewModel_HiltModules;
import edu.alrizo.alrizo.ui.alerts.AlertsActivity;
import edu.alrizo.alrizo.ui.alerts.AlertsFragment;
import edu.alrizo.alrizo.ui.alerts.AlertsViewModel;
import edu.alrizo.alrizo.ui.alerts.AlertsViewModel_HiltModules;
import edu.alrizo.alrizo.ui.appointments.AppointmentSharedViewModel;
import edu.alrizo.alrizo.ui.appointments.AppointmentSharedViewModel_HiltModules;
import edu.alrizo.alrizo.ui.appointments.AppointmentsScreenFragment;
import edu.alrizo.alrizo.ui.appointments.AppointmentsScreenViewModel;
import edu.alrizo.alrizo.ui.appointments.AppointmentsScreenViewModel_HiltModules;
import edu.alrizo.alrizo.ui.appointments.getcare.GetCareScreenViewModel;
import edu.alrizo.alrizo.ui.appointments.getcare.GetCareScreenViewModel_HiltModules;
import edu.alrizo.alrizo.ui.base.ComposableFragment;
import edu.alrizo.alrizo.ui.connecteddevices.ConnectedDevicesActivity;
import edu.alrizo.alrizo.ui.connecteddevices.ConnectedDevicesFragment;
import edu.alrizo.alrizo.ui.connecteddevices.ConnectedDevicesViewModel;
import edu.alrizo.alrizo.ui.connecteddevices.ConnectedDevicesViewModel_HiltModules;
import edu.alrizo.alrizo.ui.connecteddevices.devicelist.SupportedDeviceListFragment;
import edu.alrizo.alrizo.ui.connecteddevices.devicelist.SupportedDeviceListViewModel;
import edu.alrizo.alrizo.ui.connecteddevices.devicelist.SupportedDeviceListViewModel_HiltModules;
import edu.alrizo.alrizo.ui.connecteddevices.faq.FAQFragment;
import edu.alrizo.alrizo.ui.connecteddevices.faq.FAQViewModel;
import edu.alrizo.alrizo.ui.connecteddevices.faq.FAQViewModel_HiltModules;
import edu.alrizo.alrizo.ui.connecteddevices.inr.INRActivity;
import edu.alrizo.alrizo.ui.connecteddevices.inr.INREncryptionFragment;
import edu.alrizo.alrizo.ui.connecteddevices.inr.INRPairingInstructionsFragment;
import edu.alrizo.alrizo.ui.connecteddevices.inr.INRPrimerFragment;
import edu.alrizo.alrizo.ui.connecteddevices.inr.INRViewModel;
import edu.alrizo.alrizo.ui.connecteddevices.inr.INRViewModel_HiltModules;
import edu.alrizo.alrizo.ui.connecteddevices.pair.PairingInstructionFragment;
import edu.alrizo.alrizo.ui.connecteddevices.pair.PairingInstructionViewModel;
import edu.alrizo.alrizo.ui.connecteddevices.pair.PairingInstructionViewModel_HiltModules;
import edu.alrizo.alrizo.ui.connecteddevices.read.ReadInstructionActivity;
import edu.alrizo.alrizo.ui.connecteddevices.read.ReadingInstructionFragment;
import edu.alrizo.alrizo.ui.connecteddevices.read.ReadingInstructionViewModel;
import edu.alrizo.alrizo.ui.connecteddevices.read.ReadingInstructionViewModel_HiltModules;
import edu.alrizo.alrizo.ui.connecteddevices.selectDevice.ChooseDeviceActivity;
import edu.alrizo.alrizo.ui.connecteddevices.selectDevice.ChooseDeviceFragment;
import edu.alrizo.alrizo.ui.connecteddevices.selectDevice.ChooseDeviceViewModel;
import edu.alrizo.alrizo.ui.connecteddevices.selectDevice.ChooseDeviceViewModel_HiltModules;
import edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting.SmartDeviceSettingViewModel;
import edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting.SmartDeviceSettingViewModel_HiltModules;
import edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting.SmartDeviceSettingsActivity;
import edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting.SmartDeviceSettingsFragment;
import edu.alrizo.alrizo.ui.deactivateaccount.DeactivateAccountActivity;
import edu.alrizo.alrizo.ui.deactivateaccount.DeactivateAccountFragment;
import edu.alrizo.alrizo.ui.deactivateaccount.DeactivateAccountViewModel;
import edu.alrizo.alrizo.ui.deactivateaccount.DeactivateAccountViewModel_HiltModules;
import edu.alrizo.alrizo.ui.gdpr.GDPRConsentModalActivity;
import edu.alrizo.alrizo.ui.gdpr.GDPRConsentModalFragment;
import edu.alrizo.alrizo.ui.gdpr.GDPRConsentModalViewModel;
import edu.alrizo.alrizo.ui.gdpr.GDPRConsentModalViewModel_HiltModules;
import edu.alrizo.alrizo.ui.healthrecord.HealthRecordScreenFragment;
import edu.alrizo.alrizo.ui.healthrecord.HealthRecordScreenViewModel;
import edu.alrizo.alrizo.ui.healthrecord.HealthRecordScreenViewModel_HiltModules;
import edu.alrizo.alrizo.ui.healthrecord.secondary.HealthRecordSecondaryActivity;
import edu.alrizo.alrizo.ui.healthrecord.secondary.HealthRecordSecondaryFragment;
import edu.alrizo.alrizo.ui.healthrecord.secondary.HealthRecordSecondaryViewModel;
import edu.alrizo.alrizo.ui.healthrecord.secondary.HealthRecordSecondaryViewModel_HiltModules;
import edu.alrizo.alrizo.ui.home.HomeScreenFragment;
import edu.alrizo.alrizo.ui.home.HomeScreenViewModel;
import edu.alrizo.alrizo.ui.home.HomeScreenViewModel_HiltModules;
import edu.alrizo.alrizo.ui.login.LoginActivity;
import edu.alrizo.alrizo.ui.login.LoginActivity_MembersInjector;
import edu.alrizo.alrizo.ui.login.LoginFragment;
import edu.alrizo.alrizo.ui.login.LoginSharedViewModel;
import edu.alrizo.alrizo.ui.login.LoginSharedViewModel_HiltModules;
import edu.alrizo.alrizo.ui.login.LoginViewModel;
import edu.alrizo.alrizo.ui.login.LoginViewModel_Factory;
import edu.alrizo.alrizo.ui.login.LoginViewModel_HiltModules;
import edu.alrizo.alrizo.ui.login.LoginViewModel_MembersInjector;
import edu.alrizo.alrizo.ui.login.expiration.ExpirationScreenActivity;
import edu.alrizo.alrizo.ui.login.expiration.ExpirationScreenFragment;
import edu.alrizo.alrizo.ui.login.expiration.ExpirationScreenViewModel;
import edu.alrizo.alrizo.ui.login.expiration.ExpirationScreenViewModel_HiltModules;
import edu.alrizo.alrizo.ui.login.prelogin.PreLoginActivity;
import edu.alrizo.alrizo.ui.login.prelogin.PreLoginFragment;
import edu.alrizo.alrizo.ui.login.prelogin.PreLoginViewModel;
import edu.alrizo.alrizo.ui.login.prelogin.PreLoginViewModel_HiltModules;
import edu.alrizo.alrizo.ui.logout.LogoutBlockingActivity;
import edu.alrizo.alrizo.ui.logout.LogoutBlockingActivity_MembersInjector;
import edu.alrizo.alrizo.ui.messages.MessagesScreenFragment;
import edu.alrizo.alrizo.ui.messages.MessagesScreenViewModel;
import edu.alrizo.alrizo.ui.messages.MessagesScreenViewModel_HiltModules;
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity;
import edu.alrizo.alrizo.ui.navigation.MainNavigationSharedViewModel;
import edu.alrizo.alrizo.ui.navigation.MainNavigationSharedViewModel_HiltModules;
import edu.alrizo.alrizo.ui.navigation.MainNavigationViewModel;
import edu.alrizo.alrizo.ui.navigation.MainNavigationViewModel_Factory;
import edu.alrizo.alrizo.ui.navigation.MainNavigationViewModel_HiltModules;
import edu.alrizo.alrizo.ui.navigation.MainNavigationViewModel_MembersInjector;
import edu.alrizo.alrizo.ui.patient.HomeFragment;
import edu.alrizo.alrizo.ui.patient.HomeViewModel;
import edu.alrizo.alrizo.ui.patient.HomeViewModel_HiltModules;
import edu.alrizo.alrizo.ui.profile.ProfileActivity;
import edu.alrizo.alrizo.ui.profile.ProfileFragment;
import edu.alrizo.alrizo.ui.today.TodayFragment;
import edu.alrizo.alrizo.utility.alerts.AlertsManager;
import edu.alrizo.alrizo.utility.alerts.AlertsManagerImpl;
import edu.alrizo.alrizo.utility.alerttray.AlertTrayManager;
import edu.alrizo.alrizo.utility.alerttray.AlertTrayManagerImpl;
import edu.alrizo.alrizo.utility.announcements.AnnouncementsManager;
import edu.alrizo.alrizo.utility.announcements.AnnouncementsManagerImpl;
import edu.alrizo.alrizo.utility.appointments.AppointmentsManager;
import edu.alrizo.alrizo.utility.appointments.AppointmentsManagerImpl;
import edu.alrizo.alrizo.utility.authentication.AuthenticationManagerImpl;
import edu.alrizo.alrizo.utility.authentication.IdentityManagerImpl;
import edu.alrizo.alrizo.utility.connectedDevice.ConnectedDeviceManagerImpl;
import edu.alrizo.alrizo.utility.connectedDevice.BelnovelManagerImpl;
import edu.alrizo.alrizo.utility.home.HomeDataManagerImpl;
import edu.alrizo.alrizo.utility.logoutHelper.LogoutHelperImpl;
import edu.alrizo.alrizo.utility.navigation.MainNavigationImpl;
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManagerImpl;
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManagerImpl_Factory;
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManagerImpl_MembersInjector;
import edu.alrizo.alrizo.utility.navigation.messages.MessageNavigationImpl;
import edu.alrizo.alrizo.utility.navigation.messages.MessageNavigationManagerImpl;
import edu.alrizo.alrizo.utility.navigation.messages.MessageNavigationManagerImpl_Factory;
import edu.alrizo.alrizo.utility.navigation.messages.MessageNavigationManagerImpl_MembersInjector;
import edu.alrizo.alrizo.utility.resources.ResourceProvider;
import edu.alrizo.alrizo.utility.tracking.TrackingManagerImpl;

import java.util.Map;
import java.util.Set;

/**
 * Static entry point for the component tree. The private constructor below means no instance of
 * this outer class is ever made. Callers go through builder(), and every other type here is a
 * private nested class reached only from the singleton component and its builders.
 */
@DaggerGenerated
@SuppressWarnings({ "unchecked", "rawtypes", "KotlinInternal", "KotlinInternalInJava" })
public final class DaggerAlriZoApplication_HiltComponents_SingletonC {
  private DaggerAlriZoApplication_HiltComponents_SingletonC() {
  }

  // Returns a fresh Builder on every call, so two callers never share a half-filled builder or its
  // module; each ends with its own component after build().
  public static Builder builder() {
    return new Builder();
  }

  // Collects the single required input, the application context module, then creates the singleton
  // component. The setter must run before build(), because there is no default module. Nothing
  // here stops build() from being called more than once on the same builder.
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * Stores the module and returns this builder for chaining. checkNotNull rejects null at once
     * with a NullPointerException, so a bad argument surfaces here rather than later inside a
     * provider. A second call simply replaces the first module.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Fails with an IllegalStateException if applicationContextModule() was never called. Each
     * call constructs a new SingletonCImpl with its own memoized providers. Calling build() twice
     * therefore yields two independent components, and each would build its own
     * IdentityManagerImpl, AuthenticationManagerImpl and so on when first asked. The return type
     * is the abstract singleton component, so callers never see the implementation class.
     */
    public AlriZoApplication_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  // Root component holding app-wide state. It owns one memoized provider per shared manager, hands
  // out builders for retained-activity and service components, and injects the application object.
  // Every descendant component keeps a reference to this instance and reads the same provider
  // fields. A manager built through one screen is therefore the same object every other screen
  // receives.
  private static final class SingletonCImpl extends AlriZoApplication_HiltComponents.SingletonC {
    /**
     * Source of the Application and Context. SwitchingProvider cases and resourceProvider() read
     * this field each time they run rather than caching the Application themselves.
     */
    private final ApplicationContextModule applicationContextModule;

    /**
     * Self-reference passed to every SwitchingProvider and child builder. Java runs this field
     * initializer before the rest of the constructor body, so it is already non-null when the
     * constructor calls initialize().
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * Memoized provider for switch case 1. Most singleton cases and every ViewModel case read it,
     * so in practice it is among the first objects created, and one IdentityManagerImpl serves the
     * whole component.
     */
    private Provider<IdentityManagerImpl> identityManagerProvider;

    /**
     * Memoized provider for case 2, so the AppModule timeout method runs at most once per
     * component and the boxed value is reused. Only case 0 reads it. A different configured
     * timeout takes effect only in a newly built component.
     */
    private Provider<Long> authTimeoutMinutesProvider;

    /**
     * Memoized provider for case 0. Its first get() forces identity (case 1) and the timeout (case
     * 2) before construction. Application injection, login and navigation activity injection and
     * every fragment injection read it. So do the LoginViewModel, HomeViewModel and
     * PreLoginViewModel paths.
     */
    private Provider<AuthenticationManagerImpl> authenticationManagerProvider;

    /**
     * Memoized provider for case 3, built from the Application and the shared identity manager.
     * Most manager and ViewModel cases also take it, so its first get() usually happens early in
     * the first injection.
     */
    private Provider<TrackingManagerImpl> trackingManagerProvider;

    /**
     * Memoized provider for case 6, built from the Application alone. It is not a constructor
     * argument of NavigationManagerImpl. Instead, injectNavigationManagerImpl and
     * injectMainNavigationViewModel set it after construction, and HealthRecordSecondaryViewModel
     * takes it directly.
     */
    private Provider<MainNavigationImpl> mainNavigationProvider;

    /**
     * Memoized provider for case 5. Its value is created by NavigationManagerImpl_Factory and then
     * receives MainNavigationImpl through member injection. When neither exists yet, one get()
     * creates two singletons.
     */
    private Provider<NavigationManagerImpl> navigationManagerProvider;

    /**
     * Unmemoized provider for case 7, so each get() would construct a new
     * AnnouncementsManagerImpl. It is read only once, to build bindAnnouncementsManagerProvider
     * below, so in practice the single instance comes from that wrapper.
     */
    private Provider<AnnouncementsManagerImpl> announcementsManagerImplProvider;

    /**
     * Memoized view of case 7, typed as the AnnouncementsManager interface. The alerts, logout,
     * home and main navigation paths all read this field, so they share one announcements manager.
     */
    private Provider<AnnouncementsManager> bindAnnouncementsManagerProvider;

    /**
     * Unmemoized provider for case 9. Like the other Impl providers paired with a bind field, it
     * is reached only through its memoized wrapper.
     */
    private Provider<AlertTrayManagerImpl> alertTrayManagerImplProvider;

    /**
     * Memoized AlertTrayManager for case 9. Case 8 and AlertsViewModel both read it, so the alerts
     * manager and the alerts screen see the same tray instance.
     */
    private Provider<AlertTrayManager> bindAlertTrayManagerProvider;

    /**
     * Unmemoized provider for case 8, wrapped once by bindAlertsManagerProvider in initialize().
     */
    private Provider<AlertsManagerImpl> alertsManagerImplProvider;

    /**
     * Memoized AlertsManager for case 8. Its first get() also creates the alert tray and
     * announcements managers if they do not exist yet, because case 8 reads both wrappers.
     */
    private Provider<AlertsManager> bindAlertsManagerProvider;

    /**
     * Unmemoized provider for case 10, read only to build the wrapper on the next field.
     */
    private Provider<AppointmentsManagerImpl> appointmentsManagerImplProvider;

    /**
     * Memoized AppointmentsManager for case 10. The logout helper, the appointments screen, the
     * home screen and main navigation all share it.
     */
    private Provider<AppointmentsManager> bindAppointmentsManagerProvider;

    /**
     * Memoized provider for case 11. Unlike the interface-typed bind fields above, it is typed as
     * the implementation class and has no separate unmemoized field; the SwitchingProvider is
     * wrapped directly.
     */
    private Provider<HomeDataManagerImpl> bindHomeDataManagerProvider;

    /**
     * Memoized provider for case 12, built from the Application only. It feeds the logout helper,
     * the Belnovel manager (case 15) and the connected-device ViewModels, which therefore all
     * share one instance.
     */
    private Provider<ConnectedDeviceManagerImpl> bindConnectedDeviceManagerProvider;

    /**
     * Memoized provider for case 4, the singleton with the widest fan-out. Its first get() can
     * build the navigation, main navigation, announcements, alert tray, alerts, appointments, home
     * data and connected-device managers, plus identity and tracking.
     */
    private Provider<LogoutHelperImpl> bindLogoutHelperProvider;

    /**
     * Memoized provider for case 14. Only injectMessageNavigationManagerImpl reads it, so it is
     * created as a side effect of the first message navigation manager build.
     */
    private Provider<MessageNavigationImpl> messageNavigationImplProvider;

    /**
     * Memoized provider for case 13. Its factory creates the object, which then receives
     * MessageNavigationImpl. Base navigation activity injection and MessagesScreenViewModel read
     * it.
     */
    private Provider<MessageNavigationManagerImpl> messageNavigationManagerProvider;

    /**
     * Memoized provider for case 15, which needs identity and the connected-device manager. The
     * device, home, health-record and main navigation ViewModels read it.
     */
    private Provider<BelnovelManagerImpl> belnovelManagerProvider;

    /**
     * Stores the module and sets up the providers but calls no get(). Constructing the component
     * therefore builds no manager; each appears only when first requested.
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);

    }

    /**
     * Not memoized: every call passes the module's Context to the resource module factory again.
     * Cases 5, 7, 8, 10 and 13 call it, and so do the HomeScreen, MainNavigationShared and
     * MainNavigation ViewModels. Whether they share one ResourceProvider depends on that factory,
     * not on this component.
     */
    private ResourceProvider resourceProvider() {
      return ResourceModule_ProvideResourceProviderFactory.provideResourceProvider(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    /**
     * Creates every provider field. SwitchingProvider reads sibling fields only inside get(), so
     * the assignment order among plain providers does not matter. What matters is that the whole
     * method finishes before anything calls get(). That holds because the constructor does not
     * return until then. The one ordering rule applies to the Impl and bind pairs below.
     */
    @SuppressWarnings({ "KotlinInternal", "KotlinInternalInJava" })
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // Switch ids are labels, not an order: identity is id 1 yet assigned first, while
      // authentication, id 0, comes third. Renumbering is fine only if the field here and the
      // matching case label change together.
      this.identityManagerProvider = DoubleCheck.provider(new SwitchingProvider<IdentityManagerImpl>(singletonCImpl, 1));
      this.authTimeoutMinutesProvider = DoubleCheck.provider(new SwitchingProvider<Long>(singletonCImpl, 2));
      this.authenticationManagerProvider = DoubleCheck.provider(new SwitchingProvider<AuthenticationManagerImpl>(singletonCImpl, 0));
      this.trackingManagerProvider = DoubleCheck.provider(new SwitchingProvider<TrackingManagerImpl>(singletonCImpl, 3));
      this.mainNavigationProvider = DoubleCheck.provider(new SwitchingProvider<MainNavigationImpl>(singletonCImpl, 6));
      this.navigationManagerProvider = DoubleCheck.provider(new SwitchingProvider<NavigationManagerImpl>(singletonCImpl, 5));
      // Each interface-typed wrapper captures the value its Impl field holds at this moment, so
      // the Impl line must stay first. Swapping the two lines would hand null to DoubleCheck. The
      // raw cast bridges a Provider of the Impl type to a Provider of the interface.
      this.announcementsManagerImplProvider = new SwitchingProvider<>(singletonCImpl, 7);
      this.bindAnnouncementsManagerProvider = DoubleCheck.provider((Provider) announcementsManagerImplProvider);
      this.alertTrayManagerImplProvider = new SwitchingProvider<>(singletonCImpl, 9);
      this.bindAlertTrayManagerProvider = DoubleCheck.provider((Provider) alertTrayManagerImplProvider);
      // Alerts (id 8) is assigned after the alert tray (id 9) even though case 8 depends on 9.
      // This works because the dependency is read from the field only when get() runs, and by then
      // every field is set.
      this.alertsManagerImplProvider = new SwitchingProvider<>(singletonCImpl, 8);
      this.bindAlertsManagerProvider = DoubleCheck.provider((Provider) alertsManagerImplProvider);
      this.appointmentsManagerImplProvider = new SwitchingProvider<>(singletonCImpl, 10);
      this.bindAppointmentsManagerProvider = DoubleCheck.provider((Provider) appointmentsManagerImplProvider);
      this.bindHomeDataManagerProvider = DoubleCheck.provider(new SwitchingProvider<HomeDataManagerImpl>(singletonCImpl, 11));
      this.bindConnectedDeviceManagerProvider = DoubleCheck.provider(new SwitchingProvider<ConnectedDeviceManagerImpl>(singletonCImpl, 12));
      this.bindLogoutHelperProvider = DoubleCheck.provider(new SwitchingProvider<LogoutHelperImpl>(singletonCImpl, 4));
      this.messageNavigationImplProvider = DoubleCheck.provider(new SwitchingProvider<MessageNavigationImpl>(singletonCImpl, 14));
      this.messageNavigationManagerProvider = DoubleCheck.provider(new SwitchingProvider<MessageNavigationManagerImpl>(singletonCImpl, 13));
      this.belnovelManagerProvider = DoubleCheck.provider(new SwitchingProvider<BelnovelManagerImpl>(singletonCImpl, 15));
    }

    /**
     * Public injection point for the application object. It delegates to the private method, which
     * fills the instance in place; the returned reference is ignored.
     */
    @Override
    public void injectAlriZoApplication(AlriZoApplication alriZoApplication) {
      injectAlriZoApplication2(alriZoApplication);
    }

    /**
     * Returns an empty immutable set; no binding contributes a value, so callers reading this set
     * find no entries.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return ImmutableSet.<Boolean>of();
    }

    /**
     * Creates a fresh retained-activity builder on each call. All of them share this singleton
     * component, so every retained component built from them reaches the same managers.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * Creates a fresh service builder. The resulting service component carries only a link back to
     * this singleton component.
     */
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Sets the application's fields in this order: authentication, tracking, logout helper. On a
     * first call, authentication builds identity and the timeout, and tracking reuses identity.
     * The logout helper then builds the navigation, main navigation, announcements, alerts, alert
     * tray, appointments, home data and connected-device managers. After this method most
     * singletons already exist, and later requests reuse them because every provider used here is
     * memoized.
     */
    @CanIgnoreReturnValue
    private AlriZoApplication injectAlriZoApplication2(AlriZoApplication instance) {
      AlriZoApplication_MembersInjector.injectAuthenticationManager(instance, authenticationManagerProvider.get());
      AlriZoApplication_MembersInjector.injectTrackingManager(instance, trackingManagerProvider.get());
      AlriZoApplication_MembersInjector.injectLogoutHelper(instance, bindLogoutHelperProvider.get());
      return instance;
    }

    /**
     * Sets MessageNavigationImpl on an instance that has already been constructed. Code inside the
     * MessageNavigationManagerImpl constructor therefore runs before this field is set; only later
     * method calls can rely on it.
     */
    @CanIgnoreReturnValue
    private MessageNavigationManagerImpl injectMessageNavigationManagerImpl(
        MessageNavigationManagerImpl instance) {
      MessageNavigationManagerImpl_MembersInjector.injectMessageNavigation(instance, messageNavigationImplProvider.get());
      return instance;
    }

    /**
     * Same post-construction pattern for the navigation manager. MainNavigationImpl is assigned
     * after NavigationManagerImpl_Factory has returned the object, so the constructor cannot see
     * it.
     */
    @CanIgnoreReturnValue
    private NavigationManagerImpl injectNavigationManagerImpl(NavigationManagerImpl instance) {
      NavigationManagerImpl_MembersInjector.injectMainNavigation(instance, mainNavigationProvider.get());
      return instance;
    }

    /**
     * One provider class covers every singleton binding, and the id picks which object to build.
     * It keeps no result, so each get() constructs a new object; sharing comes only from the
     * DoubleCheck wrappers created in initialize(). Dependencies are read from the component's
     * fields at call time, which lets a case depend on a provider assigned later in initialize().
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      /**
       * Fixed at construction and never checked there. An id with no case, say new
       * SwitchingProvider(singletonCImpl, 16), is accepted and only fails when get() runs.
       */
      private final int id;

      private SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        switch (id) {
          case 0: // edu.alrizo.alrizo.utility.authentication.AuthenticationManagerImpl
          // Evaluates the Application, then identity (case 1), then the timeout (case 2), and
          // passes all three to the constructor. The identity instance is the same one tracking
          // and the other managers later receive.
          return (T) new AuthenticationManagerImpl(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get(), singletonCImpl.authTimeoutMinutesProvider.get());

          case 1: // edu.alrizo.alrizo.utility.authentication.IdentityManagerImpl
          // Built from the Application alone, so it depends on no other provider in this component
          // and cannot take part in a construction cycle.
          return (T) new IdentityManagerImpl(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));

          case 2: // authentication timeout in minutes
          // Calls the AppModule object instance rather than a module passed to Builder, so this
          // value cannot be replaced through the builder.
          return (T) Long.valueOf(AppModule.INSTANCE.provideAuthenticationTimeoutMinutes());

          case 3: // edu.alrizo.alrizo.utility.tracking.TrackingManagerImpl
          // Takes the Application and the shared identity manager. It does not depend on
          // authentication, so tracking can exist before any login-related object.
          return (T) new TrackingManagerImpl(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get());

          case 4: // edu.alrizo.alrizo.utility.logoutHelper.LogoutHelperImpl
          // Arguments run left to right. On a first call the order is: the navigation manager
          // (case 5, which also builds main navigation), identity, announcements (case 7), alerts
          // (case 8, which reuses announcements and builds the alert tray), appointments (case
          // 10), home data (case 11) and connected devices (case 12). Each of these managers is
          // the same instance that other consumers get.
          return (T) new LogoutHelperImpl(singletonCImpl.navigationManagerProvider.get(), singletonCImpl.identityManagerProvider.get(), singletonCImpl.bindAnnouncementsManagerProvider.get(), singletonCImpl.bindAlertsManagerProvider.get(), singletonCImpl.bindAppointmentsManagerProvider.get(), singletonCImpl.bindHomeDataManagerProvider.get(), singletonCImpl.bindConnectedDeviceManagerProvider.get());

          case 5: // edu.alrizo.alrizo.utility.navigation.manager.NavigationManagerImpl
          // Two-step construction. The factory builds the object from the Application, identity,
          // tracking and a resource provider. injectNavigationManagerImpl then sets main
          // navigation and returns the same instance, which is what the cast returns.
          return (T) singletonCImpl.injectNavigationManagerImpl(NavigationManagerImpl_Factory.newInstance(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get(), singletonCImpl.trackingManagerProvider.get(), singletonCImpl.resourceProvider()));

          case 6: // edu.alrizo.alrizo.utility.navigation.MainNavigationImpl
          // Needs only the Application. It is created when a navigation manager or a
          // MainNavigationViewModel is first completed.
          return (T) new MainNavigationImpl(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));

          case 7: // edu.alrizo.alrizo.utility.announcements.AnnouncementsManagerImpl
          // Takes identity, tracking and a resource provider; resourceProvider() is called anew
          // here.
          return (T) new AnnouncementsManagerImpl(singletonCImpl.identityManagerProvider.get(), singletonCImpl.trackingManagerProvider.get(), singletonCImpl.resourceProvider());

          case 8: // edu.alrizo.alrizo.utility.alerts.AlertsManagerImpl
          // Reads the announcements wrapper rather than case 7 directly, so the alerts manager
          // holds the same announcements instance as the logout helper and the screens.
          return (T) new AlertsManagerImpl(singletonCImpl.identityManagerProvider.get(), singletonCImpl.bindAlertTrayManagerProvider.get(), singletonCImpl.bindAnnouncementsManagerProvider.get(), singletonCImpl.trackingManagerProvider.get(), singletonCImpl.resourceProvider());

          case 9: // edu.alrizo.alrizo.utility.alerttray.AlertTrayManagerImpl
          // Depends on identity only. It is reached through case 8 or through AlertsViewModel.
          return (T) new AlertTrayManagerImpl(singletonCImpl.identityManagerProvider.get());

          case 10: // edu.alrizo.alrizo.utility.appointments.AppointmentsManagerImpl
          // Same inputs as announcements: identity, tracking and a resource provider.
          return (T) new AppointmentsManagerImpl(singletonCImpl.identityManagerProvider.get(), singletonCImpl.trackingManagerProvider.get(), singletonCImpl.resourceProvider());

          case 11: // edu.alrizo.alrizo.utility.home.HomeDataManagerImpl
          // Needs identity and tracking only. The logout helper and the home screen are its
          // readers.
          return (T) new HomeDataManagerImpl(singletonCImpl.identityManagerProvider.get(), singletonCImpl.trackingManagerProvider.get());

          case 12: // edu.alrizo.alrizo.utility.connectedDevice.ConnectedDeviceManagerImpl
          // Application only. The Belnovel manager (case 15) builds on it, so requesting Belnovel
          // first also creates this one.
          return (T) new ConnectedDeviceManagerImpl(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));

          case 13: // edu.alrizo.alrizo.utility.navigation.messages.MessageNavigationManagerImpl
          // The factory builds the object from identity, tracking and a resource provider. Member
          // injection then sets message navigation (case 14), and the instance returned is the one
          // that was injected.
          return (T) singletonCImpl.injectMessageNavigationManagerImpl(MessageNavigationManagerImpl_Factory.newInstance(singletonCImpl.identityManagerProvider.get(), singletonCImpl.trackingManagerProvider.get(), singletonCImpl.resourceProvider()));

          case 14: // edu.alrizo.alrizo.utility.navigation.messages.MessageNavigationImpl
          // Application only; it is made during the first case 13 build.
          return (T) new MessageNavigationImpl(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));

          case 15: // edu.alrizo.alrizo.utility.connectedDevice.BelnovelManagerImpl
          // Takes identity and the connected-device wrapper, so it shares the connected-device
          // manager held by the logout helper and the device screens.
          return (T) new BelnovelManagerImpl(singletonCImpl.identityManagerProvider.get(), singletonCImpl.bindConnectedDeviceManagerProvider.get());

          // Reached only for an id without a case; the AssertionError carries the bad id, for
          // example 16.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Service-level component. It declares no bindings or inject methods of its own here and keeps
  // only the singleton link.
  private static final class ServiceCImpl extends AlriZoApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }

  // Retained component for one activity. It owns a single memoized lifecycle object. Activity
  // components built from it, and the ViewModel components those activities build, all receive it
  // as their retained parent.
  private static final class ActivityRetainedCImpl extends AlriZoApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Memoized, so every call to getActivityRetainedLifecycle on this component returns the same
     * lifecycle object. Different retained components get different objects.
     */
    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    /**
     * Stores the parent link, then creates the lifecycle provider; nothing is built until the
     * first get().
     */
    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings({ "KotlinInternal", "KotlinInternalInJava" })
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    /**
     * Returns a new activity builder tied to this retained component and the singleton; every
     * activity component it builds shares both parents.
     */
    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * Delegates to the memoized provider; the first call runs the library factory in case 0.
     */
    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Same switch pattern as the singleton's provider, with a single case; case 0 reads neither
     * stored component reference.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      private SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle
          // Builds the lifecycle from a static library factory that takes no inputs.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Component created per ViewModel request. It holds that request's SavedStateHandle, one
  // unmemoized provider per ViewModel class, and the class-keyed map that exposes them. Singleton
  // managers come from the parent singleton component, so ViewModels share managers but not each
  // other.
  private static final class ViewModelCImpl extends AlriZoApplication_HiltComponents.ViewModelC {
    /**
     * Only AccountSecondaryViewModel (case 0) receives this handle; no other ViewModel built here
     * takes one.
     */
    private final SavedStateHandle savedStateHandle;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * None of the ViewModel providers is memoized, so each get() constructs a new ViewModel. The
     * field order matches ids 0 to 28 in initialize() and initialize2().
     */
    private Provider<AccountSecondaryViewModel> accountSecondaryViewModelProvider;

    private Provider<AccountViewModel> accountViewModelProvider;

    private Provider<AlertsViewModel> alertsViewModelProvider;

    private Provider<AppointmentSharedViewModel> appointmentSharedViewModelProvider;

    private Provider<AppointmentsScreenViewModel> appointmentsScreenViewModelProvider;

    private Provider<ChooseDeviceViewModel> chooseDeviceViewModelProvider;

    private Provider<ConnectedDevicesViewModel> connectedDevicesViewModelProvider;

    private Provider<DeactivateAccountViewModel> deactivateAccountViewModelProvider;

    private Provider<ExpirationScreenViewModel> expirationScreenViewModelProvider;

    private Provider<FAQViewModel> fAQViewModelProvider;

    private Provider<GDPRConsentModalViewModel> gDPRConsentModalViewModelProvider;

    private Provider<GetCareScreenViewModel> getCareScreenViewModelProvider;

    private Provider<HealthRecordScreenViewModel> healthRecordScreenViewModelProvider;

    private Provider<HealthRecordSecondaryViewModel> healthRecordSecondaryViewModelProvider;

    private Provider<HomeScreenViewModel> homeScreenViewModelProvider;

    private Provider<HomeViewModel> homeViewModelProvider;

    private Provider<INRViewModel> iNRViewModelProvider;

    private Provider<LoginSharedViewModel> loginSharedViewModelProvider;

    private Provider<LoginViewModel> loginViewModelProvider;

    private Provider<MainNavigationSharedViewModel> mainNavigationSharedViewModelProvider;

    private Provider<MainNavigationViewModel> mainNavigationViewModelProvider;

    private Provider<MessagesScreenViewModel> messagesScreenViewModelProvider;

    private Provider<NotificationSettingsViewModel> notificationSettingsViewModelProvider;

    private Provider<PairingInstructionViewModel> pairingInstructionViewModelProvider;

    private Provider<PreLoginViewModel> preLoginViewModelProvider;

    private Provider<ReadingInstructionViewModel> readingInstructionViewModelProvider;

    private Provider<SmartDeviceSettingViewModel> smartDeviceSettingViewModelProvider;

    private Provider<SupportedDeviceListViewModel> supportedDeviceListViewModelProvider;

    private Provider<SwitchAccountViewModel> switchAccountViewModelProvider;

    /**
     * Stores the handle before either initialize method runs. Provider construction reads nothing,
     * but case 0 reads this field at get() time, so it must be set before any provider is used.
     */
    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      initialize(savedStateHandleParam, viewModelLifecycleParam);
      initialize2(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Assigns ids 0 to 24. Both this method and initialize2 run from the constructor, so every
     * field is set before getHiltViewModelMap can read them.
     */
    @SuppressWarnings({ "KotlinInternal", "KotlinInternalInJava" })
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.accountSecondaryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.accountViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.alertsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.appointmentSharedViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.appointmentsScreenViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.chooseDeviceViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.connectedDevicesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.deactivateAccountViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.expirationScreenViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.fAQViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.gDPRConsentModalViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.getCareScreenViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.healthRecordScreenViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.healthRecordSecondaryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.homeScreenViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.homeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.iNRViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.loginSharedViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.loginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.mainNavigationSharedViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.mainNavigationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.messagesScreenViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
      this.notificationSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
      this.pairingInstructionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
      this.preLoginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 24);
    }

    /**
     * Assigns ids 25 to 28. Adding a ViewModel means a new field here, a new case in the switch,
     * and entries in both class-keyed maps and both name tables.
     */
    @SuppressWarnings({ "KotlinInternal", "KotlinInternalInJava" })
    private void initialize2(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.readingInstructionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 25);
      this.smartDeviceSettingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 26);
      this.supportedDeviceListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 27);
      this.switchAccountViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 28);
    }

    /**
     * Sets the authentication manager after LoginViewModel_Factory has built the object. The
     * ViewModel constructor therefore runs without it; only code that runs after injection can
     * rely on it.
     */
    @CanIgnoreReturnValue
    private LoginViewModel injectLoginViewModel(LoginViewModel instance) {
      LoginViewModel_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      return instance;
    }

    /**
     * Post-construction injection of main navigation into MainNavigationViewModel, with the same
     * timing rule as the login case.
     */
    @CanIgnoreReturnValue
    private MainNavigationViewModel injectMainNavigationViewModel(
        MainNavigationViewModel instance) {
      MainNavigationViewModel_MembersInjector.injectMainNavigation(instance, singletonCImpl.mainNavigationProvider.get());
      return instance;
    }

    /**
     * Returns an empty immutable map: no ViewModel here takes assisted arguments.
     */
    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return ImmutableMap.<Class<?>, Object>of();
    }

    /**
     * Builds the class-to-provider map from scratch on each call. Keys are class-name strings from
     * LazyClassKeyProvider, which LazyClassKeyMap exposes as Class keys. Values are the unmemoized
     * providers, cast to raw Provider so they fit Provider of ViewModel. The expected size of 29
     * matches ids 0 to 28. A repeated key would make build() throw, and a class listed in
     * getViewModelKeys but absent here has no provider in this map.
     */
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(29)
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_account_secondary_AccountSecondaryViewModel, ((Provider) accountSecondaryViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_account_AccountViewModel, ((Provider) accountViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_alerts_AlertsViewModel, ((Provider) alertsViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_appointments_AppointmentSharedViewModel, ((Provider) appointmentSharedViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_appointments_AppointmentsScreenViewModel, ((Provider) appointmentsScreenViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_connecteddevices_selectDevice_ChooseDeviceViewModel, ((Provider) chooseDeviceViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_connecteddevices_ConnectedDevicesViewModel, ((Provider) connectedDevicesViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_deactivateaccount_DeactivateAccountViewModel, ((Provider) deactivateAccountViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_login_expiration_ExpirationScreenViewModel, ((Provider) expirationScreenViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_connecteddevices_faq_FAQViewModel, ((Provider) fAQViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_gdpr_GDPRConsentModalViewModel, ((Provider) gDPRConsentModalViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_appointments_getcare_GetCareScreenViewModel, ((Provider) getCareScreenViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_healthrecord_HealthRecordScreenViewModel, ((Provider) healthRecordScreenViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_healthrecord_secondary_HealthRecordSecondaryViewModel, ((Provider) healthRecordSecondaryViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_home_HomeScreenViewModel, ((Provider) homeScreenViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_patient_HomeViewModel, ((Provider) homeViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_connecteddevices_inr_INRViewModel, ((Provider) iNRViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_login_LoginSharedViewModel, ((Provider) loginSharedViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_login_LoginViewModel, ((Provider) loginViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_navigation_MainNavigationSharedViewModel, ((Provider) mainNavigationSharedViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_navigation_MainNavigationViewModel, ((Provider) mainNavigationViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_messages_MessagesScreenViewModel, ((Provider) messagesScreenViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_account_notificationsettings_NotificationSettingsViewModel, ((Provider) notificationSettingsViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_connecteddevices_pair_PairingInstructionViewModel, ((Provider) pairingInstructionViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_login_prelogin_PreLoginViewModel, ((Provider) preLoginViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_connecteddevices_read_ReadingInstructionViewModel, ((Provider) readingInstructionViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_connecteddevices_smartDeviceSetting_SmartDeviceSettingViewModel, ((Provider) smartDeviceSettingViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_connecteddevices_devicelist_SupportedDeviceListViewModel, ((Provider) supportedDeviceListViewModelProvider))
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_account_switchAccount_SwitchAccountViewModel, ((Provider) switchAccountViewModelProvider))
          .build());
    }

    /**
     * Switch over the 29 ViewModel ids. It holds the singleton for shared managers and this
     * ViewModel component for the saved-state handle and member-injection helpers. The retained
     * component reference is stored but no case reads it.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      private SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        // Every case passes the Application first, then mostly singleton managers read through
        // memoized fields; only the ViewModel itself is new. If a listed manager does not exist
        // yet, it is built, with everything it depends on, before the ViewModel constructor runs.
        switch (id) {
          case 0: // edu.alrizo.alrizo.ui.account.secondary.AccountSecondaryViewModel
          // The only case that reads savedStateHandle from this ViewModel component, so each
          // AccountSecondaryViewModel gets the handle of its own request. It also takes the logout
          // helper, whose first get() can build most singleton managers.
          return (T) new AccountSecondaryViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.navigationManagerProvider.get(), singletonCImpl.trackingManagerProvider.get(), viewModelCImpl.savedStateHandle, singletonCImpl.identityManagerProvider.get(), singletonCImpl.bindLogoutHelperProvider.get());

          case 1: // edu.alrizo.alrizo.ui.account.AccountViewModel
          // Like case 0 without the saved-state handle: the Application, navigation, tracking,
          // identity and the logout helper.
          return (T) new AccountViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.navigationManagerProvider.get(), singletonCImpl.trackingManagerProvider.get(), singletonCImpl.identityManagerProvider.get(), singletonCImpl.bindLogoutHelperProvider.get());

          case 2: // edu.alrizo.alrizo.ui.alerts.AlertsViewModel
          // Takes the alert tray wrapper directly, not the alerts manager. Opening this screen
          // first therefore builds only the tray, plus identity and tracking.
          return (T) new AlertsViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get(), singletonCImpl.trackingManagerProvider.get(), singletonCImpl.bindAlertTrayManagerProvider.get());

          case 3: // edu.alrizo.alrizo.ui.appointments.AppointmentSharedViewModel
          // Needs only the Application and identity, so creating it triggers no other manager.
          return (T) new AppointmentSharedViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get());

          case 4: // edu.alrizo.alrizo.ui.appointments.AppointmentsScreenViewModel
          // Takes both the appointments and alerts managers. A first call here also creates
          // announcements and the alert tray through case 8.
          return (T) new AppointmentsScreenViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get(), singletonCImpl.navigationManagerProvider.get(), singletonCImpl.trackingManagerProvider.get(), singletonCImpl.bindAppointmentsManagerProvider.get(), singletonCImpl.bindAlertsManagerProvider.get());

          case 5: // edu.alrizo.alrizo.ui.connecteddevices.selectDevice.ChooseDeviceViewModel
          // Takes the connected-device manager and the Belnovel manager; Belnovel itself holds
          // that same connected-device instance.
          return (T) new ChooseDeviceViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get(), singletonCImpl.trackingManagerProvider.get(), singletonCImpl.bindConnectedDeviceManagerProvider.get(), singletonCImpl.belnovelManagerProvider.get());

          case 6: // edu.alrizo.alrizo.ui.connecteddevices.ConnectedDevicesViewModel
          // The Application, identity, navigation, tracking and connected devices. The navigation
          // manager's first build also creates main navigation.
          return (T) new ConnectedDevicesViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get(), singletonCImpl.navigationManagerProvider.get(), singletonCImpl.trackingManagerProvider.get(), singletonCImpl.bindConnectedDeviceManagerProvider.get());

          case 7: // edu.alrizo.alrizo.ui.deactivateaccount.DeactivateAccountViewModel
          // The Application and identity only, so no feature manager is built for it.
          return (T) new DeactivateAccountViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get());

          case 8: // edu.alrizo.alrizo.ui.login.expiration.ExpirationScreenViewModel
          // Same two inputs as DeactivateAccountViewModel.
          return (T) new ExpirationScreenViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get());

          case 9: // edu.alrizo.alrizo.ui.connecteddevices.faq.FAQViewModel
          // Reads the connected-device manager alongside identity and tracking.
          return (T) new FAQViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get(), singletonCImpl.trackingManagerProvider.get(), singletonCImpl.bindConnectedDeviceManagerProvider.get());

          case 10: // edu.alrizo.alrizo.ui.gdpr.GDPRConsentModalViewModel
          // The Application, identity and tracking, with no feature managers.
          return (T) new GDPRConsentModalViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get(), singletonCImpl.trackingManagerProvider.get());

          case 11: // edu.alrizo.alrizo.ui.appointments.getcare.GetCareScreenViewModel
          // Navigation is the only feature dependency, so the first request may build navigation
          // and main navigation.
          return (T) new GetCareScreenViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get(), singletonCImpl.navigationManagerProvider.get(), singletonCImpl.trackingManagerProvider.get());

          case 12: // edu.alrizo.alrizo.ui.healthrecord.HealthRecordScreenViewModel
          // Same dependency list and order as GetCareScreenViewModel.
          return (T) new HealthRecordScreenViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get(), singletonCImpl.navigationManagerProvider.get(), singletonCImpl.trackingManagerProvider.get());

          case 13: // edu.alrizo.alrizo.ui.healthrecord.secondary.HealthRecordSecondaryViewModel
          // Takes main navigation directly as well as the navigation manager, which holds main
          // navigation after injection. Both refer to the one memoized MainNavigationImpl.
          return (T) new HealthRecordSecondaryViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get(), singletonCImpl.mainNavigationProvider.get(), singletonCImpl.navigationManagerProvider.get(), singletonCImpl.trackingManagerProvider.get(), singletonCImpl.belnovelManagerProvider.get());

          case 14: // edu.alrizo.alrizo.ui.home.HomeScreenViewModel
          // Has the widest set of dependencies. The first request may build the home data,
          // appointments, announcements, alerts, alert tray and Belnovel managers.
          return (T) new HomeScreenViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get(), singletonCImpl.trackingManagerProvider.get(), singletonCImpl.bindHomeDataManagerProvider.get(), singletonCImpl.bindAppointmentsManagerProvider.get(), singletonCImpl.navigationManagerProvider.get(), singletonCImpl.resourceProvider(), singletonCImpl.bindAnnouncementsManagerProvider.get(), singletonCImpl.bindAlertsManagerProvider.get(), singletonCImpl.belnovelManagerProvider.get());

          case 15: // edu.alrizo.alrizo.ui.patient.HomeViewModel
          // Takes authentication and the logout helper, so a first request can build the
          // authentication chain and most managers at once.
          return (T) new HomeViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get(), singletonCImpl.authenticationManagerProvider.get(), singletonCImpl.bindLogoutHelperProvider.get());

          case 16: // edu.alrizo.alrizo.ui.connecteddevices.inr.INRViewModel
          // Same dependencies as FAQViewModel: identity, tracking and connected devices.
          return (T) new INRViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get(), singletonCImpl.trackingManagerProvider.get(), singletonCImpl.bindConnectedDeviceManagerProvider.get());

          case 17: // edu.alrizo.alrizo.ui.login.LoginSharedViewModel
          // The Application and identity only.
          return (T) new LoginSharedViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get());

          case 18: // edu.alrizo.alrizo.ui.login.LoginViewModel
          // The factory builds LoginViewModel from the Application, identity, the logout helper
          // and tracking. injectLoginViewModel then adds the authentication manager and returns
          // the same object.
          return (T) viewModelCImpl.injectLoginViewModel(LoginViewModel_Factory.newInstance(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get(), singletonCImpl.bindLogoutHelperProvider.get(), singletonCImpl.trackingManagerProvider.get()));

          case 19: // edu.alrizo.alrizo.ui.navigation.MainNavigationSharedViewModel
          // Takes eight arguments in this order: the Application, identity, tracking, Belnovel,
          // connected devices, announcements, alerts and a fresh resourceProvider() result.
          // Belnovel is evaluated before connected devices, and case 15 needs connected devices.
          // That manager is therefore built during the Belnovel step and then reused for the next
          // argument.
          return (T) new MainNavigationSharedViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get(), singletonCImpl.trackingManagerProvider.get(), singletonCImpl.belnovelManagerProvider.get(), singletonCImpl.bindConnectedDeviceManagerProvider.get(), singletonCImpl.bindAnnouncementsManagerProvider.get(), singletonCImpl.bindAlertsManagerProvider.get(), singletonCImpl.resourceProvider());

          case 20: // edu.alrizo.alrizo.ui.navigation.MainNavigationViewModel
          // The factory builds the ViewModel from the Application, identity, appointments,
          // navigation, a resource provider and tracking, and main navigation is injected
          // afterwards. The navigation manager argument has already forced main navigation into
          // existence, so the injection step reuses the cached instance.
          return (T) viewModelCImpl.injectMainNavigationViewModel(MainNavigationViewModel_Factory.newInstance(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get(), singletonCImpl.bindAppointmentsManagerProvider.get(), singletonCImpl.navigationManagerProvider.get(), singletonCImpl.resourceProvider(), singletonCImpl.trackingManagerProvider.get()));

          case 21: // edu.alrizo.alrizo.ui.messages.MessagesScreenViewModel
          // The only ViewModel that uses the message navigation manager; its first call builds
          // both case 13 and case 14.
          return (T) new MessagesScreenViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get(), singletonCImpl.trackingManagerProvider.get(), singletonCImpl.messageNavigationManagerProvider.get());

          case 22: // edu.alrizo.alrizo.ui.account.notificationsettings.NotificationSettingsViewModel
          // Tracking is passed before identity here, the reverse of most other cases.
          return (T) new NotificationSettingsViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.trackingManagerProvider.get(), singletonCImpl.identityManagerProvider.get());

          case 23: // edu.alrizo.alrizo.ui.connecteddevices.pair.PairingInstructionViewModel
          // Identity, tracking and connected devices, as in the FAQ and INR cases.
          return (T) new PairingInstructionViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get(), singletonCImpl.trackingManagerProvider.get(), singletonCImpl.bindConnectedDeviceManagerProvider.get());

          case 24: // edu.alrizo.alrizo.ui.login.prelogin.PreLoginViewModel
          // Takes authentication, so requesting it first builds identity, the timeout and the
          // authentication manager.
          return (T) new PreLoginViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get(), singletonCImpl.authenticationManagerProvider.get());

          case 25: // edu.alrizo.alrizo.ui.connecteddevices.read.ReadingInstructionViewModel
          // Belnovel is evaluated before connected devices. As in case 19, the connected-device
          // manager is created inside the Belnovel step and reused for the next argument.
          return (T) new ReadingInstructionViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get(), singletonCImpl.belnovelManagerProvider.get(), singletonCImpl.bindConnectedDeviceManagerProvider.get(), singletonCImpl.trackingManagerProvider.get());

          case 26: // edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting.SmartDeviceSettingViewModel
          // The Application, identity and tracking only.
          return (T) new SmartDeviceSettingViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get(), singletonCImpl.trackingManagerProvider.get());

          case 27: // edu.alrizo.alrizo.ui.connecteddevices.devicelist.SupportedDeviceListViewModel
          // Connected devices come before tracking in this argument list.
          return (T) new SupportedDeviceListViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get(), singletonCImpl.bindConnectedDeviceManagerProvider.get(), singletonCImpl.trackingManagerProvider.get());

          case 28: // edu.alrizo.alrizo.ui.account.switchAccount.SwitchAccountViewModel
          // Same inputs as GetCare: identity, navigation and tracking.
          return (T) new SwitchAccountViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.identityManagerProvider.get(), singletonCImpl.navigationManagerProvider.get(), singletonCImpl.trackingManagerProvider.get());

          // Any id beyond 28 lands here with an AssertionError naming it.
          default: throw new AssertionError(id);
        }
      }
    }

    @IdentifierNameString
    private static final class LazyClassKeyProvider {
      /**
       * Each value must be the exact binary class name; a typo would give a key that matches no
       * ViewModel class. The fields are static and non-final, but nothing here writes to them.
       */
      static String edu_alrizo_alrizo_ui_home_HomeScreenViewModel = "edu.alrizo.alrizo.ui.home.HomeScreenViewModel";

      static String edu_alrizo_alrizo_ui_connecteddevices_selectDevice_ChooseDeviceViewModel = "edu.alrizo.alrizo.ui.connecteddevices.selectDevice.ChooseDeviceViewModel";

      static String edu_alrizo_alrizo_ui_account_secondary_AccountSecondaryViewModel = "edu.alrizo.alrizo.ui.account.secondary.AccountSecondaryViewModel";

      static String edu_alrizo_alrizo_ui_connecteddevices_smartDeviceSetting_SmartDeviceSettingViewModel = "edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting.SmartDeviceSettingViewModel";

      static String edu_alrizo_alrizo_ui_gdpr_GDPRConsentModalViewModel = "edu.alrizo.alrizo.ui.gdpr.GDPRConsentModalViewModel";

      static String edu_alrizo_alrizo_ui_navigation_MainNavigationSharedViewModel = "edu.alrizo.alrizo.ui.navigation.MainNavigationSharedViewModel";

      static String edu_alrizo_alrizo_ui_connecteddevices_ConnectedDevicesViewModel = "edu.alrizo.alrizo.ui.connecteddevices.ConnectedDevicesViewModel";

      static String edu_alrizo_alrizo_ui_healthrecord_HealthRecordScreenViewModel = "edu.alrizo.alrizo.ui.healthrecord.HealthRecordScreenViewModel";

      static String edu_alrizo_alrizo_ui_appointments_AppointmentsScreenViewModel = "edu.alrizo.alrizo.ui.appointments.AppointmentsScreenViewModel";

      static String edu_alrizo_alrizo_ui_messages_MessagesScreenViewModel = "edu.alrizo.alrizo.ui.messages.MessagesScreenViewModel";

      static String edu_alrizo_alrizo_ui_healthrecord_secondary_HealthRecordSecondaryViewModel = "edu.alrizo.alrizo.ui.healthrecord.secondary.HealthRecordSecondaryViewModel";

      static String edu_alrizo_alrizo_ui_connecteddevices_faq_FAQViewModel = "edu.alrizo.alrizo.ui.connecteddevices.faq.FAQViewModel";

      static String edu_alrizo_alrizo_ui_appointments_getcare_GetCareScreenViewModel = "edu.alrizo.alrizo.ui.appointments.getcare.GetCareScreenViewModel";

      static String edu_alrizo_alrizo_ui_connecteddevices_read_ReadingInstructionViewModel = "edu.alrizo.alrizo.ui.connecteddevices.read.ReadingInstructionViewModel";

      static String edu_alrizo_alrizo_ui_appointments_AppointmentSharedViewModel = "edu.alrizo.alrizo.ui.appointments.AppointmentSharedViewModel";

      static String edu_alrizo_alrizo_ui_login_prelogin_PreLoginViewModel = "edu.alrizo.alrizo.ui.login.prelogin.PreLoginViewModel";

      static String edu_alrizo_alrizo_ui_alerts_AlertsViewModel = "edu.alrizo.alrizo.ui.alerts.AlertsViewModel";

      static String edu_alrizo_alrizo_ui_patient_HomeViewModel = "edu.alrizo.alrizo.ui.patient.HomeViewModel";

      static String edu_alrizo_alrizo_ui_account_AccountViewModel = "edu.alrizo.alrizo.ui.account.AccountViewModel";

      static String edu_alrizo_alrizo_ui_account_notificationsettings_NotificationSettingsViewModel = "edu.alrizo.alrizo.ui.account.notificationsettings.NotificationSettingsViewModel";

      static String edu_alrizo_alrizo_ui_deactivateaccount_DeactivateAccountViewModel = "edu.alrizo.alrizo.ui.deactivateaccount.DeactivateAccountViewModel";

      static String edu_alrizo_alrizo_ui_navigation_MainNavigationViewModel = "edu.alrizo.alrizo.ui.navigation.MainNavigationViewModel";

      static String edu_alrizo_alrizo_ui_connecteddevices_pair_PairingInstructionViewModel = "edu.alrizo.alrizo.ui.connecteddevices.pair.PairingInstructionViewModel";

      static String edu_alrizo_alrizo_ui_login_LoginSharedViewModel = "edu.alrizo.alrizo.ui.login.LoginSharedViewModel";

      static String edu_alrizo_alrizo_ui_login_LoginViewModel = "edu.alrizo.alrizo.ui.login.LoginViewModel";

      static String edu_alrizo_alrizo_ui_account_switchAccount_SwitchAccountViewModel = "edu.alrizo.alrizo.ui.account.switchAccount.SwitchAccountViewModel";

      static String edu_alrizo_alrizo_ui_connecteddevices_devicelist_SupportedDeviceListViewModel = "edu.alrizo.alrizo.ui.connecteddevices.devicelist.SupportedDeviceListViewModel";

      static String edu_alrizo_alrizo_ui_connecteddevices_inr_INRViewModel = "edu.alrizo.alrizo.ui.connecteddevices.inr.INRViewModel";

      static String edu_alrizo_alrizo_ui_login_expiration_ExpirationScreenViewModel = "edu.alrizo.alrizo.ui.login.expiration.ExpirationScreenViewModel";

      /**
       * Never assigned or read; the declaration keeps this type referenced in shrunk builds.
       */
      @KeepFieldType
      SupportedDeviceListViewModel supportedDeviceListViewModel;

      @KeepFieldType
      AccountSecondaryViewModel accountSecondaryViewModel;

      @KeepFieldType
      HealthRecordSecondaryViewModel healthRecordSecondaryViewModel;

      @KeepFieldType
      NotificationSettingsViewModel notificationSettingsViewModel;

      @KeepFieldType
      LoginSharedViewModel loginSharedViewModel;

      @KeepFieldType
      AccountViewModel accountViewModel;

      @KeepFieldType
      AppointmentsScreenViewModel appointmentsScreenViewModel;

      @KeepFieldType
      ReadingInstructionViewModel readingInstructionViewModel;

      @KeepFieldType
      AppointmentSharedViewModel appointmentSharedViewModel;

      @KeepFieldType
      PreLoginViewModel preLoginViewModel;

      @KeepFieldType
      AlertsViewModel alertsViewModel;

      @KeepFieldType
      HomeViewModel homeViewModel;

      @KeepFieldType
      GetCareScreenViewModel getCareScreenViewModel;

      @KeepFieldType
      DeactivateAccountViewModel deactivateAccountViewModel;

      @KeepFieldType
      MainNavigationViewModel mainNavigationViewModel;

      @KeepFieldType
      PairingInstructionViewModel pairingInstructionViewModel;

      @KeepFieldType
      LoginViewModel loginViewModel;

      @KeepFieldType
      SwitchAccountViewModel switchAccountViewModel;

      @KeepFieldType
      INRViewModel iNRViewModel;

      @KeepFieldType
      MainNavigationSharedViewModel mainNavigationSharedViewModel;

      @KeepFieldType
      ExpirationScreenViewModel expirationScreenViewModel;

      @KeepFieldType
      HomeScreenViewModel homeScreenViewModel;

      @KeepFieldType
      ConnectedDevicesViewModel connectedDevicesViewModel;

      @KeepFieldType
      MessagesScreenViewModel messagesScreenViewModel;

      @KeepFieldType
      HealthRecordScreenViewModel healthRecordScreenViewModel;

      @KeepFieldType
      GDPRConsentModalViewModel gDPRConsentModalViewModel;

      @KeepFieldType
      FAQViewModel fAQViewModel;

      @KeepFieldType
      ChooseDeviceViewModel chooseDeviceViewModel;

      @KeepFieldType
      SmartDeviceSettingViewModel smartDeviceSettingViewModel;
    }
  }

  // Component for one activity. It builds fragment, view and ViewModel components under itself and
  // exposes the ViewModel key set and factory. It also performs field injection for the activities
  // that have members to set.
  private static final class ActivityCImpl extends AlriZoApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    /**
     * Returns a fresh fragment builder that shares all three ancestors, so fragments in this
     * activity reach the same singleton managers.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Returns a fresh view builder. View components keep these ancestor links and define nothing
     * more here.
     */
    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Creates a new factory holder on each call from the current key map and a fresh ViewModel
     * component builder. Fragment components delegate here, so fragments and their activity use
     * the same keys.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    /**
     * Returns a fresh ViewModel builder bound to this activity's retained parent. The caller must
     * set both a SavedStateHandle and a ViewModelLifecycle before build().
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * Lists the same 29 classes as getHiltViewModelMap, with each value taken from that
     * ViewModel's KeyModule. The two maps must list the same classes. This one reads its own
     * LazyClassKeyProvider, whose strings must equal those in the ViewModel component's table. The
     * map is rebuilt on every call.
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      return LazyClassKeyMap.<Boolean>of(ImmutableMap.<String, Boolean>builderWithExpectedSize(29)
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_account_secondary_AccountSecondaryViewModel, AccountSecondaryViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_account_AccountViewModel, AccountViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_alerts_AlertsViewModel, AlertsViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_appointments_AppointmentSharedViewModel, AppointmentSharedViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_appointments_AppointmentsScreenViewModel, AppointmentsScreenViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_connecteddevices_selectDevice_ChooseDeviceViewModel, ChooseDeviceViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_connecteddevices_ConnectedDevicesViewModel, ConnectedDevicesViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_deactivateaccount_DeactivateAccountViewModel, DeactivateAccountViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_login_expiration_ExpirationScreenViewModel, ExpirationScreenViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_connecteddevices_faq_FAQViewModel, FAQViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_gdpr_GDPRConsentModalViewModel, GDPRConsentModalViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_appointments_getcare_GetCareScreenViewModel, GetCareScreenViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_healthrecord_HealthRecordScreenViewModel, HealthRecordScreenViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_healthrecord_secondary_HealthRecordSecondaryViewModel, HealthRecordSecondaryViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_home_HomeScreenViewModel, HomeScreenViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_patient_HomeViewModel, HomeViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_connecteddevices_inr_INRViewModel, INRViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_login_LoginSharedViewModel, LoginSharedViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_login_LoginViewModel, LoginViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_navigation_MainNavigationSharedViewModel, MainNavigationSharedViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_navigation_MainNavigationViewModel, MainNavigationViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_messages_MessagesScreenViewModel, MessagesScreenViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_account_notificationsettings_NotificationSettingsViewModel, NotificationSettingsViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_connecteddevices_pair_PairingInstructionViewModel, PairingInstructionViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_login_prelogin_PreLoginViewModel, PreLoginViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_connecteddevices_read_ReadingInstructionViewModel, ReadingInstructionViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_connecteddevices_smartDeviceSetting_SmartDeviceSettingViewModel, SmartDeviceSettingViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_connecteddevices_devicelist_SupportedDeviceListViewModel, SupportedDeviceListViewModel_HiltModules.KeyModule.provide())
          .put(LazyClassKeyProvider.edu_alrizo_alrizo_ui_account_switchAccount_SwitchAccountViewModel, SwitchAccountViewModel_HiltModules.KeyModule.provide())
          .build());
    }

    /**
     * This and the other empty inject methods accept the activity and set nothing. Only the base
     * navigation, main navigation, login and logout-blocking activities receive members here.
     */
    @Override
    public void injectAccountActivity(AccountActivity accountActivity) {
    }

    @Override
    public void injectAccountSecondaryActivity(AccountSecondaryActivity accountSecondaryActivity) {
    }

    @Override
    public void injectAlertsActivity(AlertsActivity alertsActivity) {
    }

    @Override
    public void injectBaseActivity(BaseActivity baseActivity) {
    }

    /**
     * Delegates to the helper that fills five fields on the activity.
     */
    @Override
    public void injectBaseNavigationActivity(BaseNavigationActivity baseNavigationActivity) {
      injectBaseNavigationActivity2(baseNavigationActivity);
    }

    @Override
    public void injectChooseDeviceActivity(ChooseDeviceActivity chooseDeviceActivity) {
    }

    @Override
    public void injectConnectedDevicesActivity(ConnectedDevicesActivity connectedDevicesActivity) {
    }

    @Override
    public void injectDeactivateAccountActivity(
        DeactivateAccountActivity deactivateAccountActivity) {
    }

    @Override
    public void injectExpirationScreenActivity(
        ExpirationScreenActivity expirationScreenActivity) {
    }

    @Override
    public void injectGDPRConsentModalActivity(
        GDPRConsentModalActivity gDPRConsentModalActivity) {
    }

    @Override
    public void injectHealthRecordSecondaryActivity(
        HealthRecordSecondaryActivity healthRecordSecondaryActivity) {
    }

    @Override
    public void injectINRActivity(INRActivity iNRActivity) {
    }

    /**
     * Delegates to the login helper, which sets identity and then authentication.
     */
    @Override
    public void injectLoginActivity(LoginActivity loginActivity) {
      injectLoginActivity2(loginActivity);
    }

    /**
     * Uses the BaseNavigationActivity injectors rather than a dedicated one; see the helper below.
     */
    @Override
    public void injectMainNavigationActivity(MainNavigationActivity mainNavigationActivity) {
      injectMainNavigationActivity2(mainNavigationActivity);
    }

    @Override
    public void injectNotificationSettingsActivity(
        NotificationSettingsActivity notificationSettingsActivity) {
    }

    @Override
    public void injectPreLoginActivity(PreLoginActivity preLoginActivity) {
    }

    @Override
    public void injectProfileActivity(ProfileActivity profileActivity) {
    }

    @Override
    public void injectReadInstructionActivity(ReadInstructionActivity readInstructionActivity) {
    }

    @Override
    public void injectSmartDeviceSettingsActivity(
        SmartDeviceSettingsActivity smartDeviceSettingsActivity) {
    }

    @Override
    public void injectSwitchAccountActivity(SwitchAccountActivity switchAccountActivity) {
    }

    /**
     * Delegates to a helper that sets only the logout helper.
     */
    @Override
    public void injectLogoutBlockingActivity(LogoutBlockingActivity logoutBlockingActivity) {
      injectLogoutBlockingActivity2(logoutBlockingActivity);
    }

    /**
     * Sets authentication, identity, tracking, navigation and message navigation, in that order.
     * On a first call this can build eight objects: authentication, identity, the timeout,
     * tracking, navigation, main navigation, the message navigation manager and message
     * navigation. All of them are built while the activity is being injected.
     */
    @CanIgnoreReturnValue
    private BaseNavigationActivity injectBaseNavigationActivity2(BaseNavigationActivity instance) {
      BaseNavigationActivity_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationActivity_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationActivity_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationActivity_MembersInjector.injectNavigationManager(instance, singletonCImpl.navigationManagerProvider.get());
      BaseNavigationActivity_MembersInjector.injectMessageNavigationManager(instance, singletonCImpl.messageNavigationManagerProvider.get());
      return instance;
    }

    /**
     * Identity is set before authentication. Because authentication's own build also needs
     * identity, one identity instance is created and used for both.
     */
    @CanIgnoreReturnValue
    private LoginActivity injectLoginActivity2(LoginActivity instance) {
      LoginActivity_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      LoginActivity_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      return instance;
    }

    /**
     * Same sequence as injectBaseNavigationActivity2, passing the MainNavigationActivity to the
     * BaseNavigationActivity injectors. The two activities receive the same members only while the
     * two lists stay in step.
     */
    @CanIgnoreReturnValue
    private MainNavigationActivity injectMainNavigationActivity2(MainNavigationActivity instance) {
      BaseNavigationActivity_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationActivity_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationActivity_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationActivity_MembersInjector.injectNavigationManager(instance, singletonCImpl.navigationManagerProvider.get());
      BaseNavigationActivity_MembersInjector.injectMessageNavigationManager(instance, singletonCImpl.messageNavigationManagerProvider.get());
      return instance;
    }

    /**
     * Requests the logout helper, which on a first call builds most singleton managers before the
     * activity receives it.
     */
    @CanIgnoreReturnValue
    private LogoutBlockingActivity injectLogoutBlockingActivity2(LogoutBlockingActivity instance) {
      LogoutBlockingActivity_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    /**
     * Name table for getViewModelKeys. It holds the same strings as the ViewModel component's
     * table in a different order, and the same shrinker annotations apply.
     */
    @IdentifierNameString
    private static final class LazyClassKeyProvider {
      static String edu_alrizo_alrizo_ui_gdpr_GDPRConsentModalViewModel = "edu.alrizo.alrizo.ui.gdpr.GDPRConsentModalViewModel";

      static String edu_alrizo_alrizo_ui_connecteddevices_read_ReadingInstructionViewModel = "edu.alrizo.alrizo.ui.connecteddevices.read.ReadingInstructionViewModel";

      static String edu_alrizo_alrizo_ui_messages_MessagesScreenViewModel = "edu.alrizo.alrizo.ui.messages.MessagesScreenViewModel";

      static String edu_alrizo_alrizo_ui_account_secondary_AccountSecondaryViewModel = "edu.alrizo.alrizo.ui.account.secondary.AccountSecondaryViewModel";

      static String edu_alrizo_alrizo_ui_connecteddevices_selectDevice_ChooseDeviceViewModel = "edu.alrizo.alrizo.ui.connecteddevices.selectDevice.ChooseDeviceViewModel";

      static String edu_alrizo_alrizo_ui_connecteddevices_devicelist_SupportedDeviceListViewModel = "edu.alrizo.alrizo.ui.connecteddevices.devicelist.SupportedDeviceListViewModel";

      static String edu_alrizo_alrizo_ui_account_switchAccount_SwitchAccountViewModel = "edu.alrizo.alrizo.ui.account.switchAccount.SwitchAccountViewModel";

      static String edu_alrizo_alrizo_ui_connecteddevices_inr_INRViewModel = "edu.alrizo.alrizo.ui.connecteddevices.inr.INRViewModel";

      static String edu_alrizo_alrizo_ui_login_LoginViewModel = "edu.alrizo.alrizo.ui.login.LoginViewModel";

      static String edu_alrizo_alrizo_ui_login_expiration_ExpirationScreenViewModel = "edu.alrizo.alrizo.ui.login.expiration.ExpirationScreenViewModel";

      static String edu_alrizo_alrizo_ui_account_AccountViewModel = "edu.alrizo.alrizo.ui.account.AccountViewModel";

      static String edu_alrizo_alrizo_ui_healthrecord_secondary_HealthRecordSecondaryViewModel = "edu.alrizo.alrizo.ui.healthrecord.secondary.HealthRecordSecondaryViewModel";

      static String edu_alrizo_alrizo_ui_login_LoginSharedViewModel = "edu.alrizo.alrizo.ui.login.LoginSharedViewModel";

      static String edu_alrizo_alrizo_ui_navigation_MainNavigationViewModel = "edu.alrizo.alrizo.ui.navigation.MainNavigationViewModel";

      static String edu_alrizo_alrizo_ui_login_prelogin_PreLoginViewModel = "edu.alrizo.alrizo.ui.login.prelogin.PreLoginViewModel";

      static String edu_alrizo_alrizo_ui_account_notificationsettings_NotificationSettingsViewModel = "edu.alrizo.alrizo.ui.account.notificationsettings.NotificationSettingsViewModel";

      static String edu_alrizo_alrizo_ui_appointments_AppointmentsScreenViewModel = "edu.alrizo.alrizo.ui.appointments.AppointmentsScreenViewModel";

      static String edu_alrizo_alrizo_ui_appointments_AppointmentSharedViewModel = "edu.alrizo.alrizo.ui.appointments.AppointmentSharedViewModel";

      static String edu_alrizo_alrizo_ui_navigation_MainNavigationSharedViewModel = "edu.alrizo.alrizo.ui.navigation.MainNavigationSharedViewModel";

      static String edu_alrizo_alrizo_ui_patient_HomeViewModel = "edu.alrizo.alrizo.ui.patient.HomeViewModel";

      static String edu_alrizo_alrizo_ui_healthrecord_HealthRecordScreenViewModel = "edu.alrizo.alrizo.ui.healthrecord.HealthRecordScreenViewModel";

      static String edu_alrizo_alrizo_ui_connecteddevices_faq_FAQViewModel = "edu.alrizo.alrizo.ui.connecteddevices.faq.FAQViewModel";

      static String edu_alrizo_alrizo_ui_connecteddevices_smartDeviceSetting_SmartDeviceSettingViewModel = "edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting.SmartDeviceSettingViewModel";

      static String edu_alrizo_alrizo_ui_deactivateaccount_DeactivateAccountViewModel = "edu.alrizo.alrizo.ui.deactivateaccount.DeactivateAccountViewModel";

      static String edu_alrizo_alrizo_ui_connecteddevices_ConnectedDevicesViewModel = "edu.alrizo.alrizo.ui.connecteddevices.ConnectedDevicesViewModel";

      static String edu_alrizo_alrizo_ui_appointments_getcare_GetCareScreenViewModel = "edu.alrizo.alrizo.ui.appointments.getcare.GetCareScreenViewModel";

      static String edu_alrizo_alrizo_ui_connecteddevices_pair_PairingInstructionViewModel = "edu.alrizo.alrizo.ui.connecteddevices.pair.PairingInstructionViewModel";

      static String edu_alrizo_alrizo_ui_alerts_AlertsViewModel = "edu.alrizo.alrizo.ui.alerts.AlertsViewModel";

      static String edu_alrizo_alrizo_ui_home_HomeScreenViewModel = "edu.alrizo.alrizo.ui.home.HomeScreenViewModel";

      /**
       * Type anchors like those in the ViewModel component's table; nothing assigns or reads them.
       */
      @KeepFieldType
      GDPRConsentModalViewModel gDPRConsentModalViewModel;

      @KeepFieldType
      ReadingInstructionViewModel readingInstructionViewModel;

      @KeepFieldType
      MessagesScreenViewModel messagesScreenViewModel;

      @KeepFieldType
      AccountSecondaryViewModel accountSecondaryViewModel;

      @KeepFieldType
      ChooseDeviceViewModel chooseDeviceViewModel;

      @KeepFieldType
      SupportedDeviceListViewModel supportedDeviceListViewModel;

      @KeepFieldType
      SwitchAccountViewModel switchAccountViewModel;

      @KeepFieldType
      INRViewModel iNRViewModel;

      @KeepFieldType
      LoginViewModel loginViewModel;

      @KeepFieldType
      ExpirationScreenViewModel expirationScreenViewModel;

      @KeepFieldType
      AccountViewModel accountViewModel;

      @KeepFieldType
      HealthRecordSecondaryViewModel healthRecordSecondaryViewModel;

      @KeepFieldType
      LoginSharedViewModel loginSharedViewModel;

      @KeepFieldType
      MainNavigationViewModel mainNavigationViewModel;

      @KeepFieldType
      PreLoginViewModel preLoginViewModel;

      @KeepFieldType
      NotificationSettingsViewModel notificationSettingsViewModel;

      @KeepFieldType
      AppointmentsScreenViewModel appointmentsScreenViewModel;

      @KeepFieldType
      AppointmentSharedViewModel appointmentSharedViewModel;

      @KeepFieldType
      MainNavigationSharedViewModel mainNavigationSharedViewModel;

      @KeepFieldType
      HomeViewModel homeViewModel;

      @KeepFieldType
      HealthRecordScreenViewModel healthRecordScreenViewModel;

      @KeepFieldType
      FAQViewModel fAQViewModel;

      @KeepFieldType
      SmartDeviceSettingViewModel smartDeviceSettingViewModel;

      @KeepFieldType
      DeactivateAccountViewModel deactivateAccountViewModel;

      @KeepFieldType
      ConnectedDevicesViewModel connectedDevicesViewModel;

      @KeepFieldType
      GetCareScreenViewModel getCareScreenViewModel;

      @KeepFieldType
      PairingInstructionViewModel pairingInstructionViewModel;

      @KeepFieldType
      AlertsViewModel alertsViewModel;

      @KeepFieldType
      HomeScreenViewModel homeScreenViewModel;
    }
  }

  // Component for a plain view inside an activity. It keeps its ancestor links and adds no
  // bindings or inject methods.
  private static final class ViewCImpl extends AlriZoApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  // Component for one fragment. Each fragment inject method routes to a helper that sets the same
  // five members through the BaseNavigationFragment injectors. The component also forwards
  // ViewModel factory requests to the activity and builds view-with-fragment components.
  private static final class FragmentCImpl extends AlriZoApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Delegates to the activity component, so a fragment and its activity build ViewModels from
     * the same key map and the same retained parent.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * Returns a new builder carrying this fragment component plus all its ancestors.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }

    /**
     * Each public inject method here only forwards to its private helper; the helper bodies differ
     * only in their parameter type.
     */
    @Override
    public void injectExpirationScreenFragment(ExpirationScreenFragment expirationScreenFragment) {
      injectExpirationScreenFragment2(expirationScreenFragment);
    }

    @Override
    public void injectLoginFragment(LoginFragment loginFragment) {
      injectLoginFragment2(loginFragment);
    }

    @Override
    public void injectPreLoginFragment(PreLoginFragment preLoginFragment) {
      injectPreLoginFragment2(preLoginFragment);
    }

    @Override
    public void injectHomeFragment(HomeFragment homeFragment) {
      injectHomeFragment2(homeFragment);
    }

    @Override
    public void injectTodayFragment(TodayFragment todayFragment) {
      injectTodayFragment2(todayFragment);
    }

    @Override
    public void injectAccountFragment(AccountFragment accountFragment) {
      injectAccountFragment2(accountFragment);
    }

    @Override
    public void injectAccountSecondaryFragment(AccountSecondaryFragment accountSecondaryFragment) {
      injectAccountSecondaryFragment2(accountSecondaryFragment);
    }

    @Override
    public void injectProfileFragment(ProfileFragment profileFragment) {
      injectProfileFragment2(profileFragment);
    }

    @Override
    public void injectSwitchAccountFragment(SwitchAccountFragment switchAccountFragment) {
      injectSwitchAccountFragment2(switchAccountFragment);
    }

    @Override
    public void injectAlertsFragment(AlertsFragment alertsFragment) {
      injectAlertsFragment2(alertsFragment);
    }

    @Override
    public void injectAppointmentsScreenFragment(
        AppointmentsScreenFragment appointmentsScreenFragment) {
      injectAppointmentsScreenFragment2(appointmentsScreenFragment);
    }

    @Override
    public void injectMessagesScreenFragment(MessagesScreenFragment messagesScreenFragment) {
      injectMessagesScreenFragment2(messagesScreenFragment);
    }

    @Override
    public void injectHealthRecordScreenFragment(
        HealthRecordScreenFragment healthRecordScreenFragment) {
      injectHealthRecordScreenFragment2(healthRecordScreenFragment);
    }

    @Override
    public void injectHealthRecordSecondaryFragment(
        HealthRecordSecondaryFragment healthRecordSecondaryFragment) {
      injectHealthRecordSecondaryFragment2(healthRecordSecondaryFragment);
    }

    @Override
    public void injectConnectedDevicesFragment(
        ConnectedDevicesFragment connectedDevicesFragment) {
      injectConnectedDevicesFragment2(connectedDevicesFragment);
    }

    @Override
    public void injectPairingInstructionFragment(
        PairingInstructionFragment pairingInstructionFragment) {
      injectPairingInstructionFragment2(pairingInstructionFragment);
    }

    @Override
    public void injectReadingInstructionFragment(
        ReadingInstructionFragment readingInstructionFragment) {
      injectReadingInstructionFragment2(readingInstructionFragment);
    }

    @Override
    public void injectINREncryptionFragment(INREncryptionFragment inrEncryptionFragment) {
      injectINREncryptionFragment2(inrEncryptionFragment);
    }

    @Override
    public void injectINRPairingInstructionsFragment(
        INRPairingInstructionsFragment inrPairingInstructionsFragment) {
      injectINRPairingInstructionsFragment2(inrPairingInstructionsFragment);
    }

    @Override
    public void injectINRPrimerFragment(INRPrimerFragment inrPrimerFragment) {
      injectINRPrimerFragment2(inrPrimerFragment);
    }

    @Override
    public void injectSmartDeviceSettingsFragment(
        SmartDeviceSettingsFragment smartDeviceSettingsFragment) {
      injectSmartDeviceSettingsFragment2(smartDeviceSettingsFragment);
    }

    @Override
    public void injectSupportedDeviceListFragment(
        SupportedDeviceListFragment supportedDeviceListFragment) {
      injectSupportedDeviceListFragment2(supportedDeviceListFragment);
    }

    @Override
    public void injectDeactivateAccountFragment(
        DeactivateAccountFragment deactivateAccountFragment) {
      injectDeactivateAccountFragment2(deactivateAccountFragment);
    }

    @Override
    public void injectNotificationSettingsFragment(
        NotificationSettingsFragment notificationSettingsFragment) {
      injectNotificationSettingsFragment2(notificationSettingsFragment);
    }

    @Override
    public void injectComposableFragment(ComposableFragment composableFragment) {
      injectComposableFragment2(composableFragment);
    }

    @Override
    public void injectBaseNavigationFragment(BaseNavigationFragment baseNavigationFragment) {
      injectBaseNavigationFragment2(baseNavigationFragment);
    }

    @Override
    public void injectChooseDeviceFragment(ChooseDeviceFragment chooseDeviceFragment) {
      injectChooseDeviceFragment2(chooseDeviceFragment);
    }

    @Override
    public void injectFAQFragment(FAQFragment faqFragment) {
      injectFAQFragment2(faqFragment);
    }

    @Override
    public void injectHomeScreenFragment(HomeScreenFragment homeScreenFragment) {
      injectHomeScreenFragment2(homeScreenFragment);
    }

    @Override
    public void injectGDPRConsentModalFragment(
        GDPRConsentModalFragment gDPRConsentModalFragment) {
      injectGDPRConsentModalFragment2(gDPRConsentModalFragment);
    }

    @Override
    public void injectBaseNavigationTabFragment(
        BaseNavigationTabFragment baseNavigationTabFragment) {
      injectBaseNavigationTabFragment2(baseNavigationTabFragment);
    }

    /**
     * Sets, in order, the Application read from the module, then authentication, identity,
     * tracking and the logout helper. If no earlier injection has built them, the logout helper
     * step alone builds most singleton managers.
     */
    @CanIgnoreReturnValue
    private ReadingInstructionFragment injectReadingInstructionFragment2(
        ReadingInstructionFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    /**
     * Same five members as the reading-instruction helper. The Application is fetched from the
     * module on every call, not cached here.
     */
    @CanIgnoreReturnValue
    private SmartDeviceSettingsFragment injectSmartDeviceSettingsFragment2(
        SmartDeviceSettingsFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private SupportedDeviceListFragment injectSupportedDeviceListFragment2(
        SupportedDeviceListFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    /**
     * Authentication's first build here also creates identity, so the next step gets the cached
     * identity instance.
     */
    @CanIgnoreReturnValue
    private SwitchAccountFragment injectSwitchAccountFragment2(SwitchAccountFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    /**
     * Every provider read here is memoized, so a second TodayFragment receives the same manager
     * objects as the first.
     */
    @CanIgnoreReturnValue
    private TodayFragment injectTodayFragment2(TodayFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private AccountFragment injectAccountFragment2(AccountFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private AccountSecondaryFragment injectAccountSecondaryFragment2(
        AccountSecondaryFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private ConnectedDevicesFragment injectConnectedDevicesFragment2(
        ConnectedDevicesFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    /**
     * Only members are set here. The fragment's constructor has already run, so none of these
     * fields is available inside it.
     */
    @CanIgnoreReturnValue
    private ProfileFragment injectProfileFragment2(ProfileFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private PairingInstructionFragment injectPairingInstructionFragment2(
        PairingInstructionFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private AlertsFragment injectAlertsFragment2(AlertsFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private AppointmentsScreenFragment injectAppointmentsScreenFragment2(
        AppointmentsScreenFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private MessagesScreenFragment injectMessagesScreenFragment2(MessagesScreenFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    /**
     * The base navigation fragment gets the same five members, in the same order, as each screen
     * fragment.
     */
    @CanIgnoreReturnValue
    private BaseNavigationFragment injectBaseNavigationFragment2(BaseNavigationFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private HealthRecordScreenFragment injectHealthRecordScreenFragment2(
        HealthRecordScreenFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private HealthRecordSecondaryFragment injectHealthRecordSecondaryFragment2(
        HealthRecordSecondaryFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    /**
     * The tab fragment variant also uses the BaseNavigationFragment injectors, in the same order.
     */
    @CanIgnoreReturnValue
    private BaseNavigationTabFragment injectBaseNavigationTabFragment2(
        BaseNavigationTabFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private ChooseDeviceFragment injectChooseDeviceFragment2(ChooseDeviceFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private ExpirationScreenFragment injectExpirationScreenFragment2(
        ExpirationScreenFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private FAQFragment injectFAQFragment2(FAQFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private DeactivateAccountFragment injectDeactivateAccountFragment2(
        DeactivateAccountFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    /**
     * The logout helper is set last. If its construction throws, the first four fields have
     * already been set on the instance and stay set.
     */
    @CanIgnoreReturnValue
    private HomeFragment injectHomeFragment2(HomeFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private HomeScreenFragment injectHomeScreenFragment2(HomeScreenFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private GDPRConsentModalFragment injectGDPRConsentModalFragment2(
        GDPRConsentModalFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private INREncryptionFragment injectINREncryptionFragment2(INREncryptionFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private INRPairingInstructionsFragment injectINRPairingInstructionsFragment2(
        INRPairingInstructionsFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private INRPrimerFragment injectINRPrimerFragment2(INRPrimerFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private LoginFragment injectLoginFragment2(LoginFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private NotificationSettingsFragment injectNotificationSettingsFragment2(
        NotificationSettingsFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private PreLoginFragment injectPreLoginFragment2(PreLoginFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }

    /**
     * ComposableFragment is handled exactly like the screen fragments, with the same five members
     * in the same order.
     */
    @CanIgnoreReturnValue
    private ComposableFragment injectComposableFragment2(ComposableFragment instance) {
      BaseNavigationFragment_MembersInjector.injectApplication(instance, ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));
      BaseNavigationFragment_MembersInjector.injectAuthenticationManager(instance, singletonCImpl.authenticationManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectIdentityManager(instance, singletonCImpl.identityManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectTrackingManager(instance, singletonCImpl.trackingManagerProvider.get());
      BaseNavigationFragment_MembersInjector.injectLogoutHelper(instance, singletonCImpl.bindLogoutHelperProvider.get());
      return instance;
    }
  }

  // Component for a view attached to a fragment; it carries only its four ancestor links.
  private static final class ViewWithFragmentCImpl extends AlriZoApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  // Builder for service components; build() requires service() to have been called with a non-null
  // Service.
  private static final class ServiceCBuilder implements AlriZoApplication_HiltComponents.ServiceC.ServiceBuilder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public AlriZoApplication_HiltComponents.ServiceC build() {
      // Throws IllegalStateException if no service was set; otherwise every call creates a new
      // ServiceCImpl.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  // Builder for one ViewModel component. Both the SavedStateHandle and the ViewModelLifecycle are
  // required, and build() checks them in that order. With neither set, the error names
  // SavedStateHandle.
  private static final class ViewModelCBuilder implements AlriZoApplication_HiltComponents.ViewModelC.ViewModelBuilder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      // Null is rejected immediately, and a second call replaces the stored handle.
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public AlriZoApplication_HiltComponents.ViewModelC build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      // The new component receives this builder's handle. A builder reused for two builds would
      // give both components the same handle.
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  // Builder for plain view components; view() must be set before build().
  private static final class ViewCBuilder implements AlriZoApplication_HiltComponents.ViewC.ViewBuilder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    /**
     * Each build() creates a new view component under the same activity component.
     */
    @Override
    public AlriZoApplication_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  // Like the view builder, but it also carries the fragment component, which becomes the new
  // component's fourth ancestor.
  private static final class ViewWithFragmentCBuilder implements AlriZoApplication_HiltComponents.ViewWithFragmentC.ViewWithFragmentBuilder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    /**
     * Fails with IllegalStateException until view() has been given a non-null View.
     */
    @Override
    public AlriZoApplication_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  // Builder for fragment components; the Fragment must be set before build().
  private static final class FragmentCBuilder implements AlriZoApplication_HiltComponents.FragmentC.FragmentBuilder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    /**
     * Checks that the fragment was set, then creates a component that shares the activity's
     * ancestors.
     */
    @Override
    public AlriZoApplication_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  // Builder for activity components under one retained component.
  private static final class ActivityCBuilder implements AlriZoApplication_HiltComponents.ActivityC.ActivityBuilder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    /**
     * Creates a new ActivityCImpl on each build(), each with the singleton and retained parents
     * this builder received when it was created.
     */
    @Override
    public AlriZoApplication_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  // Builder for retained components; it requires a SavedStateHandleHolder.
  private static final class ActivityRetainedCBuilder implements AlriZoApplication_HiltComponents.ActivityRetainedC.ActivityRetainedBuilder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    /**
     * Checks the holder, then creates a new retained component linked to the singleton. Each
     * retained component gets its own memoized lifecycle.
     */
    @Override
    public AlriZoApplication_HiltComponents.ActivityRetainedC build() {
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }
}
