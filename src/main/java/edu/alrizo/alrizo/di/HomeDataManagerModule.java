/*
 * Binds HomeDataManager to HomeDataManagerImpl in the application-wide Hilt component, and the
 * @Singleton scope makes every injection receive the same instance.
 */
package edu.alrizo.alrizo.di;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

import edu.alrizo.alrizo.utility.home.HomeDataManager;
import edu.alrizo.alrizo.utility.home.HomeDataManagerImpl;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Module
@InstallIn(SingletonComponent.class)
public abstract class HomeDataManagerModule {

    @Binds
    @Singleton
    @NotNull
    public abstract HomeDataManager bindMainNavigation(@NotNull HomeDataManagerImpl homeDataManagerImpl);
}
