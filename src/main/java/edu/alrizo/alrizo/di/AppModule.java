/*
 * Supplies the application-wide Hilt component with a singleton long of 25, used as the
 * authentication timeout, through the shared INSTANCE.
 */
package edu.alrizo.alrizo.di;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Module
@InstallIn(SingletonComponent.class)
public final class AppModule {

    @NotNull
    public static final AppModule INSTANCE = new AppModule();

    private AppModule() {}

    @Provides
    @Singleton
    public final long provideAuthenticationTimeoutMinutes() {
        return 25L;
    }
}
