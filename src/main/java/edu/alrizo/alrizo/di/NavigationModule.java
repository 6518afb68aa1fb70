package edu.alrizo.alrizo.di;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

import edu.alrizo.alrizo.utility.navigation.MainNavigation;
import edu.alrizo.alrizo.utility.navigation.MainNavigationImpl;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the interface and implementation binding
 * for injecting the navigation manager
 */
@Module // tells Hilt this is a Dagger Module
@InstallIn(SingletonComponent.class) // Tells Hilt that this will be installed into the application components
public abstract class NavigationModule {

    /**
     * The implementation class needs an injectable constructor for this binding to resolve.
     */
    @Binds
    @Singleton
    @NotNull
    public abstract MainNavigation bindMainNavigation(@NotNull MainNavigationImpl mainNavigationImpl);
}
