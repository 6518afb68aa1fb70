/*
 * Creates InlineAlertSectionItemHelper objects from six providers: resources, tracking, alerts, a
 * callback returning Boolean, a callback taking a String, and an Integer. The providers are fixed
 * at construction and kept as public final fields. Each get call reads every provider once, in
 * constructor order, and passes the results to newInstance, which calls the helper's constructor.
 */
package edu.alrizo.alrizo.ui.home.inlinealert;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.alerts.AlertsManager;
import edu.alrizo.alrizo.utility.resources.ResourceProvider;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InlineAlertSectionItemHelper_Factory implements Factory<InlineAlertSectionItemHelper> {
  public final Provider<ResourceProvider> resourceProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  public final Provider<AlertsManager> alertsManagerProvider;

  /**
   * Supplies a callback with no arguments that yields a Boolean; this factory only passes it
   * through and never calls it.
   */
  public final Provider<Function0<Boolean>> booleanFunctionProvider;

  /**
   * Supplies a callback that takes a String and returns Unit; the wildcard also lets a function
   * accepting any supertype of String be bound.
   */
  public final Provider<Function1<? super String, Unit>> stringConsumerProvider;

  /**
   * The Integer from this provider is unboxed to int when get calls newInstance, so a null value
   * would throw a NullPointerException there.
   */
  public final Provider<Integer> intProvider;

  public InlineAlertSectionItemHelper_Factory(Provider<ResourceProvider> resourceProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<AlertsManager> alertsManagerProvider,
      Provider<Function0<Boolean>> booleanFunctionProvider,
      Provider<Function1<? super String, Unit>> stringConsumerProvider, Provider<Integer> intProvider) {
    this.resourceProvider = resourceProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.alertsManagerProvider = alertsManagerProvider;
    this.booleanFunctionProvider = booleanFunctionProvider;
    this.stringConsumerProvider = stringConsumerProvider;
    this.intProvider = intProvider;
  }

  @Override
  public InlineAlertSectionItemHelper get() {
    // Java evaluates arguments left to right, so the providers are queried in exactly the listed
    // order on each call.
    return newInstance(resourceProvider.get(), trackingManagerProvider.get(), alertsManagerProvider.get(), booleanFunctionProvider.get(), stringConsumerProvider.get(), intProvider.get());
  }

  public static InlineAlertSectionItemHelper_Factory create(
      Provider<ResourceProvider> resourceProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<AlertsManager> alertsManagerProvider,
      Provider<Function0<Boolean>> booleanFunctionProvider,
      Provider<Function1<? super String, Unit>> stringConsumerProvider, Provider<Integer> intProvider) {
    return new InlineAlertSectionItemHelper_Factory(resourceProvider, trackingManagerProvider, alertsManagerProvider, booleanFunctionProvider, stringConsumerProvider, intProvider);
  }

  /**
   * Lets callers build a helper from ready values without going through any provider.
   */
  public static InlineAlertSectionItemHelper newInstance(ResourceProvider resourceProvider,
      TrackingManager trackingManager, AlertsManager alertsManager,
      Function0<Boolean> booleanFunction, Function1<? super String, Unit> stringConsumer, int int_) {
    return new InlineAlertSectionItemHelper(resourceProvider, trackingManager, alertsManager, booleanFunction, stringConsumer, int_);
  }
}
