/*
 * Constructs AnnouncementSectionItemHelper objects from five providers: resources, tracking,
 * announcements, alerts and an integer layout id. get() resolves every provider on each call and
 * hands the values to newInstance, which calls the helper constructor, so nothing is cached and
 * each call yields a new helper.
 */
package edu.alrizo.alrizo.ui.home.announcement;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.alerts.AlertsManager;
import edu.alrizo.alrizo.utility.announcements.AnnouncementsManager;
import edu.alrizo.alrizo.utility.resources.ResourceProvider;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AnnouncementSectionItemHelper_Factory implements Factory<AnnouncementSectionItemHelper> {
  public final Provider<ResourceProvider> resourceProviderProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  public final Provider<AnnouncementsManager> announcementsManagerProvider;

  public final Provider<AlertsManager> alertsManagerProvider;

  /**
   * Boxed Integer provider for a plain int parameter; its value is unboxed when get() calls
   * newInstance, so a provider returning null would throw NullPointerException there.
   */
  public final Provider<Integer> layoutIdProvider;

  @Override
  public AnnouncementSectionItemHelper get() {
    return newInstance(resourceProviderProvider.get(), trackingManagerProvider.get(), announcementsManagerProvider.get(), alertsManagerProvider.get(), layoutIdProvider.get());
  }

  /**
   * Only stores the providers; none is resolved until get().
   */
  public AnnouncementSectionItemHelper_Factory(Provider<ResourceProvider> resourceProviderProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<AnnouncementsManager> announcementsManagerProvider,
      Provider<AlertsManager> alertsManagerProvider, Provider<Integer> layoutIdProvider) {
    this.resourceProviderProvider = resourceProviderProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.announcementsManagerProvider = announcementsManagerProvider;
    this.alertsManagerProvider = alertsManagerProvider;
    this.layoutIdProvider = layoutIdProvider;
  }

  public static AnnouncementSectionItemHelper_Factory create(
      Provider<ResourceProvider> resourceProviderProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<AnnouncementsManager> announcementsManagerProvider,
      Provider<AlertsManager> alertsManagerProvider, Provider<Integer> layoutIdProvider) {
    return new AnnouncementSectionItemHelper_Factory(resourceProviderProvider, trackingManagerProvider, announcementsManagerProvider, alertsManagerProvider, layoutIdProvider);
  }

  /**
   * Takes layoutId as a primitive int, so callers with a known layout resource can skip providers
   * entirely; the value is passed through unchecked.
   */
  public static AnnouncementSectionItemHelper newInstance(ResourceProvider resourceProvider,
      TrackingManager trackingManager, AnnouncementsManager announcementsManager,
      AlertsManager alertsManager, int layoutId) {
    return new AnnouncementSectionItemHelper(resourceProvider, trackingManager, announcementsManager, alertsManager, layoutId);
  }
}
