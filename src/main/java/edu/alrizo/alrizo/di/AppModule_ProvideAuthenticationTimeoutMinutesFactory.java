/*
 * Dagger factory that yields the timeout from AppModule.INSTANCE, boxed to Long by get. It holds
 * no state, so create always hands back the one instance kept in InstanceHolder.
 */
package edu.alrizo.alrizo.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class AppModule_ProvideAuthenticationTimeoutMinutesFactory implements Factory<Long> {
  @Override
  public Long get() {
    return provideAuthenticationTimeoutMinutes();
  }

  public static AppModule_ProvideAuthenticationTimeoutMinutesFactory create() {
    return InstanceHolder.getInstance();
  }

  /**
   * Static path used without a factory object; it returns the primitive long, so no boxing happens
   * here.
   */
  public static long provideAuthenticationTimeoutMinutes() {
    return AppModule.INSTANCE.provideAuthenticationTimeoutMinutes();
  }

  public static final class InstanceHolder {
    public static final AppModule_ProvideAuthenticationTimeoutMinutesFactory INSTANCE = new AppModule_ProvideAuthenticationTimeoutMinutesFactory();

    private InstanceHolder() {}

    public static AppModule_ProvideAuthenticationTimeoutMinutesFactory getInstance() {
      return INSTANCE;
    }
  }
}
