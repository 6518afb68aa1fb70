/*
 * Declares the Dagger component tree that Hilt uses to inject this Android app, rooted at one
 * singleton component. Each nested abstract class is a component for one lifetime. Each nested
 * module only registers one component as a subcomponent of its parent and binds that component's
 * builder to Hilt's generic builder type. The parent links run from singleton to activity-retained
 * and service, from activity-retained to activity and view-model, from activity to fragment and
 * view, and from fragment to view-with-fragment. Hilt's component managers reach each builder
 * through entry-point interfaces the parent implements, so a child component can only be built
 * from an instance of its parent.
 */
package edu.alrizo.alrizo;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.migration.DisableInstallInCheck;

import edu.alrizo.alrizo.activity.base.BaseActivity_GeneratedInjector;
import edu.alrizo.alrizo.activity.base.BaseNavigationActivity_GeneratedInjector;
import edu.alrizo.alrizo.di.AlertTrayModule;
import edu.alrizo.alrizo.di.AlertsModule;
import edu.alrizo.alrizo.di.AnnouncementsModule;
import edu.alrizo.alrizo.di.AppModule;
import edu.alrizo.alrizo.di.AppointmentsManagerModule;
import edu.alrizo.alrizo.di.AuthenticationModule;
import edu.alrizo.alrizo.di.ConnectedDeviceModule;
import edu.alrizo.alrizo.di.HomeDataManagerModule;
import edu.alrizo.alrizo.di.IdentityModule;
import edu.alrizo.alrizo.di.LogoutHelperModule;
import edu.alrizo.alrizo.di.MessageNavigationManagerModule;
import edu.alrizo.alrizo.di.MessageNavigationModule;
import edu.alrizo.alrizo.di.NavigationManagerModule;
import edu.alrizo.alrizo.di.NavigationModule;
import edu.alrizo.alrizo.di.ResourceModule;
import edu.alrizo.alrizo.di.TrackingModule;
import edu.alrizo.alrizo.di.BelnovelModule;
import edu.alrizo.alrizo.ui.BaseNavigationFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.BaseNavigationTabFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.account.AccountActivity_GeneratedInjector;
import edu.alrizo.alrizo.ui.account.AccountFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.account.AccountViewModel_HiltModules;
import edu.alrizo.alrizo.ui.account.notificationsettings.NotificationSettingsActivity_GeneratedInjector;
import edu.alrizo.alrizo.ui.account.notificationsettings.NotificationSettingsFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.account.notificationsettings.NotificationSettingsViewModel_HiltModules;
import edu.alrizo.alrizo.ui.account.secondary.AccountSecondaryActivity_GeneratedInjector;
import edu.alrizo.alrizo.ui.account.secondary.AccountSecondaryFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.account.secondary.AccountSecondaryViewModel_HiltModules;
import edu.alrizo.alrizo.ui.account.switchAccount.SwitchAccountActivity_GeneratedInjector;
import edu.alrizo.alrizo.ui.account.switchAccount.SwitchAccountFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.account.switchAccount.SwitchAccountViewModel_HiltModules;
import edu.alrizo.alrizo.ui.alerts.AlertsActivity_GeneratedInjector;
import edu.alrizo.alrizo.ui.alerts.AlertsFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.alerts.AlertsViewModel_HiltModules;
import edu.alrizo.alrizo.ui.appointments.AppointmentSharedViewModel_HiltModules;
import edu.alrizo.alrizo.ui.appointments.AppointmentsScreenFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.appointments.AppointmentsScreenViewModel_HiltModules;
import edu.alrizo.alrizo.ui.appointments.getcare.GetCareScreenViewModel_HiltModules;
import edu.alrizo.alrizo.ui.base.ComposableFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.connecteddevices.ConnectedDevicesActivity_GeneratedInjector;
import edu.alrizo.alrizo.ui.connecteddevices.ConnectedDevicesFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.connecteddevices.ConnectedDevicesViewModel_HiltModules;
import edu.alrizo.alrizo.ui.connecteddevices.devicelist.SupportedDeviceListFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.connecteddevices.devicelist.SupportedDeviceListViewModel_HiltModules;
import edu.alrizo.alrizo.ui.connecteddevices.faq.FAQFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.connecteddevices.faq.FAQViewModel_HiltModules;
import edu.alrizo.alrizo.ui.connecteddevices.inr.INRActivity_GeneratedInjector;
import edu.alrizo.alrizo.ui.connecteddevices.inr.INREncryptionFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.connecteddevices.inr.INRPairingInstructionsFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.connecteddevices.inr.INRPrimerFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.connecteddevices.inr.INRViewModel_HiltModules;
import edu.alrizo.alrizo.ui.connecteddevices.pair.PairingInstructionFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.connecteddevices.pair.PairingInstructionViewModel_HiltModules;
import edu.alrizo.alrizo.ui.connecteddevices.read.ReadInstructionActivity_GeneratedInjector;
import edu.alrizo.alrizo.ui.connecteddevices.read.ReadingInstructionFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.connecteddevices.read.ReadingInstructionViewModel_HiltModules;
import edu.alrizo.alrizo.ui.connecteddevices.selectDevice.ChooseDeviceActivity_GeneratedInjector;
import edu.alrizo.alrizo.ui.connecteddevices.selectDevice.ChooseDeviceFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.connecteddevices.selectDevice.ChooseDeviceViewModel_HiltModules;
import edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting.SmartDeviceSettingViewModel_HiltModules;
import edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting.SmartDeviceSettingsActivity_GeneratedInjector;
import edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting.SmartDeviceSettingsFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.deactivateaccount.DeactivateAccountActivity_GeneratedInjector;
import edu.alrizo.alrizo.ui.deactivateaccount.DeactivateAccountFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.deactivateaccount.DeactivateAccountViewModel_HiltModules;
import edu.alrizo.alrizo.ui.gdpr.GDPRConsentModalActivity_GeneratedInjector;
import edu.alrizo.alrizo.ui.gdpr.GDPRConsentModalFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.gdpr.GDPRConsentModalViewModel_HiltModules;
import edu.alrizo.alrizo.ui.healthrecord.HealthRecordScreenFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.healthrecord.HealthRecordScreenViewModel_HiltModules;
import edu.alrizo.alrizo.ui.healthrecord.secondary.HealthRecordSecondaryActivity_GeneratedInjector;
import edu.alrizo.alrizo.ui.healthrecord.secondary.HealthRecordSecondaryFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.healthrecord.secondary.HealthRecordSecondaryViewModel_HiltModules;
import edu.alrizo.alrizo.ui.home.HomeScreenFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.home.HomeScreenViewModel_HiltModules;
import edu.alrizo.alrizo.ui.login.LoginActivity_GeneratedInjector;
import edu.alrizo.alrizo.ui.login.LoginFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.login.LoginSharedViewModel_HiltModules;
import edu.alrizo.alrizo.ui.login.LoginViewModel_HiltModules;
import edu.alrizo.alrizo.ui.login.expiration.ExpirationScreenActivity_GeneratedInjector;
import edu.alrizo.alrizo.ui.login.expiration.ExpirationScreenFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.login.expiration.ExpirationScreenViewModel_HiltModules;
import edu.alrizo.alrizo.ui.login.prelogin.PreLoginActivity_GeneratedInjector;
import edu.alrizo.alrizo.ui.login.prelogin.PreLoginFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.login.prelogin.PreLoginViewModel_HiltModules;
import edu.alrizo.alrizo.ui.logout.LogoutBlockingActivity_GeneratedInjector;
import edu.alrizo.alrizo.ui.messages.MessagesScreenFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.messages.MessagesScreenViewModel_HiltModules;
import edu.alrizo.alrizo.ui.navigation.MainNavigationActivity_GeneratedInjector;
import edu.alrizo.alrizo.ui.navigation.MainNavigationSharedViewModel_HiltModules;
import edu.alrizo.alrizo.ui.navigation.MainNavigationViewModel_HiltModules;
import edu.alrizo.alrizo.ui.patient.HomeFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.patient.HomeViewModel_HiltModules;
import edu.alrizo.alrizo.ui.profile.ProfileActivity_GeneratedInjector;
import edu.alrizo.alrizo.ui.profile.ProfileFragment_GeneratedInjector;
import edu.alrizo.alrizo.ui.today.TodayFragment_GeneratedInjector;

import javax.inject.Singleton;

/**
 * Holds the components and modules below as a namespace; each is referenced by its nested name,
 * for example AlriZoApplication_HiltComponents.ActivityC.
 */
public final class AlriZoApplication_HiltComponents {
  /**
   * The private constructor keeps code outside this class from creating an instance; Dagger reads
   * the nested static types, not an object of this class.
   */
  private AlriZoApplication_HiltComponents() {
  }

  /**
   * Fragment-level component, made a child of ActivityC because ActivityC lists
   * FragmentBuilderModule, so it can use fragment-scoped, activity-scoped, retained and singleton
   * bindings. Each _GeneratedInjector interface adds the inject method for one fragment class, and
   * Dagger implements those methods here; an injected fragment whose injector is missing from this
   * list has no inject method to call. DefaultViewModelFactories.FragmentEntryPoint lets Hilt read
   * the default view-model factory from a fragment's component. Its only module adds the
   * view-with-fragment child, and the matching builder entry point lets views inside a fragment
   * get their component from here.
   */
  @Subcomponent(
      modules = AlriZoApplication_HiltComponents.ViewWithFragmentBuilderModule.class
  )
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent, BaseNavigationFragment_GeneratedInjector, BaseNavigationTabFragment_GeneratedInjector, AccountFragment_GeneratedInjector, NotificationSettingsFragment_GeneratedInjector, AccountSecondaryFragment_GeneratedInjector, SwitchAccountFragment_GeneratedInjector, AlertsFragment_GeneratedInjector, AppointmentsScreenFragment_GeneratedInjector, ComposableFragment_GeneratedInjector, ConnectedDevicesFragment_GeneratedInjector, SupportedDeviceListFragment_GeneratedInjector, FAQFragment_GeneratedInjector, INREncryptionFragment_GeneratedInjector, INRPairingInstructionsFragment_GeneratedInjector, INRPrimerFragment_GeneratedInjector, PairingInstructionFragment_GeneratedInjector, ReadingInstructionFragment_GeneratedInjector, ChooseDeviceFragment_GeneratedInjector, SmartDeviceSettingsFragment_GeneratedInjector, DeactivateAccountFragment_GeneratedInjector, GDPRConsentModalFragment_GeneratedInjector, HealthRecordScreenFragment_GeneratedInjector, HealthRecordSecondaryFragment_GeneratedInjector, HomeScreenFragment_GeneratedInjector, LoginFragment_GeneratedInjector, ExpirationScreenFragment_GeneratedInjector, PreLoginFragment_GeneratedInjector, MessagesScreenFragment_GeneratedInjector, HomeFragment_GeneratedInjector, ProfileFragment_GeneratedInjector, TodayFragment_GeneratedInjector {
    // Dagger supplies the implementation; it declares nothing itself and inherits whatever setters
    // and build method FragmentComponentBuilder declares. FragmentBuilderModule binds it to that
    // generic type so callers never name FragmentC directly.
    @Subcomponent.Builder
    public interface FragmentBuilder extends FragmentComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          AlriZoApplication_HiltComponents.FragmentBuilderModule.class,
          AlriZoApplication_HiltComponents.ViewBuilderModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent, BaseActivity_GeneratedInjector, BaseNavigationActivity_GeneratedInjector, AccountActivity_GeneratedInjector, NotificationSettingsActivity_GeneratedInjector, AccountSecondaryActivity_GeneratedInjector, SwitchAccountActivity_GeneratedInjector, AlertsActivity_GeneratedInjector, ConnectedDevicesActivity_GeneratedInjector, INRActivity_GeneratedInjector, ReadInstructionActivity_GeneratedInjector, ChooseDeviceActivity_GeneratedInjector, SmartDeviceSettingsActivity_GeneratedInjector, DeactivateAccountActivity_GeneratedInjector, GDPRConsentModalActivity_GeneratedInjector, HealthRecordSecondaryActivity_GeneratedInjector, LoginActivity_GeneratedInjector, ExpirationScreenActivity_GeneratedInjector, PreLoginActivity_GeneratedInjector, LogoutBlockingActivity_GeneratedInjector, MainNavigationActivity_GeneratedInjector, ProfileActivity_GeneratedInjector {
    // Concrete builder that ActivityBuilderModule binds to ActivityComponentBuilder.
    // ActivityComponentManager obtains it through the builder entry point that ActivityRetainedC
    // implements, which is why that entry point sits on the parent and not on ActivityC.
    @Subcomponent.Builder
    public interface ActivityBuilder extends ActivityComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          AlriZoApplication_HiltComponents.ActivityBuilderModule.class,
          AccountSecondaryViewModel_HiltModules.KeyModule.class,
          AccountViewModel_HiltModules.KeyModule.class,
          AlertsViewModel_HiltModules.KeyModule.class,
          AppointmentSharedViewModel_HiltModules.KeyModule.class,
          AppointmentsScreenViewModel_HiltModules.KeyModule.class,
          ChooseDeviceViewModel_HiltModules.KeyModule.class,
          ConnectedDevicesViewModel_HiltModules.KeyModule.class,
          DeactivateAccountViewModel_HiltModules.KeyModule.class,
          ExpirationScreenViewModel_HiltModules.KeyModule.class,
          FAQViewModel_HiltModules.KeyModule.class,
          GDPRConsentModalViewModel_HiltModules.KeyModule.class,
          GetCareScreenViewModel_HiltModules.KeyModule.class,
          HealthRecordScreenViewModel_HiltModules.KeyModule.class,
          HealthRecordSecondaryViewModel_HiltModules.KeyModule.class,
          HomeScreenViewModel_HiltModules.KeyModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          INRViewModel_HiltModules.KeyModule.class,
          LoginSharedViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          MainNavigationSharedViewModel_HiltModules.KeyModule.class,
          MainNavigationViewModel_HiltModules.KeyModule.class,
          MessagesScreenViewModel_HiltModules.KeyModule.class,
          NotificationSettingsViewModel_HiltModules.KeyModule.class,
          PairingInstructionViewModel_HiltModules.KeyModule.class,
          PreLoginViewModel_HiltModules.KeyModule.class,
          ReadingInstructionViewModel_HiltModules.KeyModule.class,
          SmartDeviceSettingViewModel_HiltModules.KeyModule.class,
          SupportedDeviceListViewModel_HiltModules.KeyModule.class,
          SwitchAccountViewModel_HiltModules.KeyModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          AlriZoApplication_HiltComponents.ViewModelBuilderModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    // Reached through SingletonC's activity-retained builder entry point, after
    // ActivityRetainedBuilderModule binds it to ActivityRetainedComponentBuilder.
    @Subcomponent.Builder
    public interface ActivityRetainedBuilder extends ActivityRetainedComponentBuilder {
    }
  }

  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    /**
     * ServiceBuilderModule binds this builder to ServiceComponentBuilder, and
     * ServiceComponentManager reaches it through the entry point SingletonC implements.
     */
    @Subcomponent.Builder
    public interface ServiceBuilder extends ServiceComponentBuilder {
    }
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Bound to ViewComponentBuilder. ActivityC implements ViewComponentBuilderEntryPoint, so this
     * builder is fetched from an activity's component.
     */
    @Subcomponent.Builder
    public interface ViewBuilder extends ViewComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          AccountSecondaryViewModel_HiltModules.BindsModule.class,
          AccountViewModel_HiltModules.BindsModule.class,
          AlertsViewModel_HiltModules.BindsModule.class,
          AppointmentSharedViewModel_HiltModules.BindsModule.class,
          AppointmentsScreenViewModel_HiltModules.BindsModule.class,
          ChooseDeviceViewModel_HiltModules.BindsModule.class,
          ConnectedDevicesViewModel_HiltModules.BindsModule.class,
          DeactivateAccountViewModel_HiltModules.BindsModule.class,
          ExpirationScreenViewModel_HiltModules.BindsModule.class,
          FAQViewModel_HiltModules.BindsModule.class,
          GDPRConsentModalViewModel_HiltModules.BindsModule.class,
          GetCareScreenViewModel_HiltModules.BindsModule.class,
          HealthRecordScreenViewModel_HiltModules.BindsModule.class,
          HealthRecordSecondaryViewModel_HiltModules.BindsModule.class,
          HomeScreenViewModel_HiltModules.BindsModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          INRViewModel_HiltModules.BindsModule.class,
          LoginSharedViewModel_HiltModules.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          MainNavigationSharedViewModel_HiltModules.BindsModule.class,
          MainNavigationViewModel_HiltModules.BindsModule.class,
          MessagesScreenViewModel_HiltModules.BindsModule.class,
          NotificationSettingsViewModel_HiltModules.BindsModule.class,
          PairingInstructionViewModel_HiltModules.BindsModule.class,
          PreLoginViewModel_HiltModules.BindsModule.class,
          ReadingInstructionViewModel_HiltModules.BindsModule.class,
          SmartDeviceSettingViewModel_HiltModules.BindsModule.class,
          SupportedDeviceListViewModel_HiltModules.BindsModule.class,
          SwitchAccountViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    // ViewModelBuilderModule binds this builder to ViewModelComponentBuilder. Because that module
    // sits in ActivityRetainedC, the builder is available at the retained level.
    @Subcomponent.Builder
    public interface ViewModelBuilder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Component for views hosted in a fragment. FragmentC lists ViewWithFragmentBuilderModule, so it
   * is FragmentC's child and sees fragment, activity, retained and singleton bindings. It declares
   * no modules of its own.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    /**
     * Reached through FragmentC's ViewWithFragmentComponentBuilderEntryPoint once
     * ViewWithFragmentBuilderModule has bound it.
     */
    @Subcomponent.Builder
    public interface ViewWithFragmentBuilder extends ViewWithFragmentComponentBuilder {
    }
  }

  @Module(
      subcomponents = AlriZoApplication_HiltComponents.FragmentC.class
  )
  @DisableInstallInCheck
  public interface FragmentBuilderModule {
    /**
     * Aliases the concrete builder to FragmentComponentBuilder, so code that knows only the
     * generic type still gets a builder for FragmentC.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.FragmentBuilder builder);
  }

  /**
   * Makes ActivityC a child of the component that lists this module, which is ActivityRetainedC.
   */
  @Module(
      subcomponents = AlriZoApplication_HiltComponents.ActivityC.class
  )
  @DisableInstallInCheck
  public interface ActivityBuilderModule {
    /**
     * Lets ActivityComponentManager ask for ActivityComponentBuilder and receive ActivityC's
     * builder.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.ActivityBuilder builder);
  }

  /**
   * Listed in SingletonC, so ActivityRetainedC hangs directly off the root component.
   */
  @Module(
      subcomponents = AlriZoApplication_HiltComponents.ActivityRetainedC.class
  )
  @DisableInstallInCheck
  public interface ActivityRetainedBuilderModule {
    /**
     * The same aliasing at the retained level; the binding lives in SingletonC, which also
     * implements the matching builder entry point.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.ActivityRetainedBuilder builder);
  }

  /**
   * Also listed in SingletonC, so ServiceC is a direct child of the root, alongside
   * ActivityRetainedC.
   */
  @Module(
      subcomponents = AlriZoApplication_HiltComponents.ServiceC.class
  )
  @DisableInstallInCheck
  public interface ServiceBuilderModule {
    /**
     * Binds ServiceC's builder to ServiceComponentBuilder for ServiceComponentManager to request.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.ServiceBuilder builder);
  }

  /**
   * Listed in ActivityC, so each ViewC is created from an activity's component and never from a
   * fragment's.
   */
  @Module(
      subcomponents = AlriZoApplication_HiltComponents.ViewC.class
  )
  @DisableInstallInCheck
  public interface ViewBuilderModule {
    /**
     * Binds ViewC's builder to ViewComponentBuilder so the view component manager can use the
     * generic type.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.ViewBuilder builder);
  }

  /**
   * Listed in ActivityRetainedC and not ActivityC, so ViewModelC sits under the retained level
   * rather than under any activity component.
   */
  @Module(
      subcomponents = AlriZoApplication_HiltComponents.ViewModelC.class
  )
  @DisableInstallInCheck
  public interface ViewModelBuilderModule {
    /**
     * Binds ViewModelC's builder to ViewModelComponentBuilder so code that holds only the generic
     * type can create a ViewModelC.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.ViewModelBuilder builder);
  }

  /**
   * Listed in FragmentC's modules, which gives each fragment component its own view-with-fragment
   * child.
   */
  @Module(
      subcomponents = AlriZoApplication_HiltComponents.ViewWithFragmentC.class
  )
  @DisableInstallInCheck
  public interface ViewWithFragmentBuilderModule {
    /**
     * Binds ViewWithFragmentC's builder to ViewWithFragmentComponentBuilder.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.ViewWithFragmentBuilder builder);
  }

  @Component(
      modules = {
          AlertTrayModule.class,
          AlertsModule.class,
          AnnouncementsModule.class,
          AppModule.class,
          ApplicationContextModule.class,
          AppointmentsManagerModule.class,
          AuthenticationModule.class,
          ConnectedDeviceModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HomeDataManagerModule.class,
          IdentityModule.class,
          LogoutHelperModule.class,
          AlriZoApplication_HiltComponents.ActivityRetainedBuilderModule.class,
          AlriZoApplication_HiltComponents.ServiceBuilderModule.class,
          MessageNavigationManagerModule.class,
          MessageNavigationModule.class,
          NavigationManagerModule.class,
          NavigationModule.class,
          ResourceModule.class,
          TrackingModule.class,
          BelnovelModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent, AlriZoApplication_GeneratedInjector {
  }
}
