/*
 * Fills the messageNavigation field of an already constructed MessageNavigationManagerImpl.
 * injectMembers takes a fresh value from the provider on each call and passes it to the static
 * injectMessageNavigation. MessageNavigationManagerImpl_Factory also calls that method with a
 * value it has already resolved.
 */
package edu.alrizo.alrizo.utility.navigation.messages;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
        "unchecked",
        "rawtypes",
        "KotlinInternal",
        "KotlinInternalInJava"
})
public final class MessageNavigationManagerImpl_MembersInjector implements MembersInjector<MessageNavigationManagerImpl> {
  public final Provider<MessageNavigation> messageNavigationProvider;

  public MessageNavigationManagerImpl_MembersInjector(
      Provider<MessageNavigation> messageNavigationProvider) {
    this.messageNavigationProvider = messageNavigationProvider;
  }

  public static MembersInjector<MessageNavigationManagerImpl> create(
      Provider<MessageNavigation> messageNavigationProvider) {
    return new MessageNavigationManagerImpl_MembersInjector(messageNavigationProvider);
  }

  @Override
  public void injectMembers(MessageNavigationManagerImpl instance) {
    injectMessageNavigation(instance, messageNavigationProvider.get());
  }

  // The signature annotation names the exact field this method writes.
  @InjectedFieldSignature("edu.alrizo.alrizo.utility.navigation.messages.MessageNavigationManagerImpl.messageNavigation")
  public static void injectMessageNavigation(MessageNavigationManagerImpl instance,
      MessageNavigation messageNavigation) {
    // Direct assignment: repeated calls replace the value, and null is stored unchanged.
    instance.messageNavigation = messageNavigation;
  }
}
