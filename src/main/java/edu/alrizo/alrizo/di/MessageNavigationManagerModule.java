/*
 * Binds MessageNavigationManager to MessageNavigationManagerImpl in the application-wide Hilt
 * component.
 */
package edu.alrizo.alrizo.di;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

import edu.alrizo.alrizo.utility.navigation.messages.MessageNavigationManager;
import edu.alrizo.alrizo.utility.navigation.messages.MessageNavigationManagerImpl;

import org.jetbrains.annotations.NotNull;

@Module
@InstallIn(SingletonComponent.class)
public abstract class MessageNavigationManagerModule {

    /**
     * Carries no scope annotation, so each injection gets a fresh implementation unless that class
     * is scoped itself.
     */
    @Binds
    @NotNull
    public abstract MessageNavigationManager bindMessageNavigationManager(@NotNull MessageNavigationManagerImpl messageNavigationManagerImpl);
}
