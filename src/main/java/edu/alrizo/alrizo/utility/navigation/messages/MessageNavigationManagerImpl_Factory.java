/*
 * Dagger factory for MessageNavigationManagerImpl, marked singleton-scoped. Unlike
 * NavigationManagerImpl_Factory it takes no Application. Identity, tracking and resource
 * dependencies go to the constructor, and MessageNavigation is set afterwards as a field through
 * the members injector.
 */
package edu.alrizo.alrizo.utility.navigation.messages;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.resources.ResourceProvider;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
        "unchecked",
        "rawtypes",
        "KotlinInternal",
        "KotlinInternalInJava"
})
public final class MessageNavigationManagerImpl_Factory implements Factory<MessageNavigationManagerImpl> {
  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  public final Provider<ResourceProvider> resourceProviderProvider;

  public final Provider<MessageNavigation> messageNavigationProvider;

  public MessageNavigationManagerImpl_Factory(Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<ResourceProvider> resourceProviderProvider,
      Provider<MessageNavigation> messageNavigationProvider) {
    this.identityManagerProvider = identityManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.resourceProviderProvider = resourceProviderProvider;
    this.messageNavigationProvider = messageNavigationProvider;
  }

  @Override
  public MessageNavigationManagerImpl get() {
    // Constructor arguments are resolved first, in parameter order, so messageNavigation is not
    // yet injected while the constructor body runs.
    MessageNavigationManagerImpl instance = newInstance(identityManagerProvider.get(), trackingManagerProvider.get(), resourceProviderProvider.get());
    // Must come after construction; newInstance never sets this field, so skipping this step would
    // leave it as the constructor left it.
    MessageNavigationManagerImpl_MembersInjector.injectMessageNavigation(instance, messageNavigationProvider.get());
    return instance;
  }

  // Stores the four providers without resolving any of them.
  public static MessageNavigationManagerImpl_Factory create(
      Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<ResourceProvider> resourceProviderProvider,
      Provider<MessageNavigation> messageNavigationProvider) {
    return new MessageNavigationManagerImpl_Factory(identityManagerProvider, trackingManagerProvider, resourceProviderProvider, messageNavigationProvider);
  }

  // Returns an object without field injection. Direct callers must also call
  // MessageNavigationManagerImpl_MembersInjector.injectMessageNavigation.
  public static MessageNavigationManagerImpl newInstance(IdentityManager identityManager,
      TrackingManager trackingManager, ResourceProvider resourceProvider) {
    return new MessageNavigationManagerImpl(identityManager, trackingManager, resourceProvider);
  }
}
