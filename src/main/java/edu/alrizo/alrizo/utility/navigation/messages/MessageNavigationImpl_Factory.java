/*
 * Dagger factory that creates MessageNavigationImpl from the Application given by its single
 * provider, with singleton scope metadata. get resolves the provider on every call and hands the
 * value to newInstance, the one place the constructor is invoked.
 */
package edu.alrizo.alrizo.utility.navigation.messages;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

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
public final class MessageNavigationImpl_Factory implements Factory<MessageNavigationImpl> {
  public final Provider<Application> applicationProvider;

  public MessageNavigationImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public MessageNavigationImpl get() {
    return newInstance(applicationProvider.get());
  }

  // Only stores the provider; the Application is not requested until get runs.
  public static MessageNavigationImpl_Factory create(Provider<Application> applicationProvider) {
    return new MessageNavigationImpl_Factory(applicationProvider);
  }

  public static MessageNavigationImpl newInstance(Application application) {
    return new MessageNavigationImpl(application);
  }
}
