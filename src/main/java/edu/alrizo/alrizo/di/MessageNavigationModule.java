package edu.alrizo.alrizo.di;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

import edu.alrizo.alrizo.utility.navigation.messages.MessageNavigation;
import edu.alrizo.alrizo.utility.navigation.messages.MessageNavigationImpl;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

/**
 * Module to inject the message navigation implementation
 * Required because the utility needs to be a singleton
 * with application lifecycle
 */
@Module
@InstallIn(SingletonComponent.class)
public abstract class MessageNavigationModule {

    /**
     * The implementation class needs an injectable constructor for this binding to resolve.
     */
    @Binds
    @Singleton
    @NotNull
    public abstract MessageNavigation bindMessageNavigation(@NotNull MessageNavigationImpl messageNavigationImpl);
}
