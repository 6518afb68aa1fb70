package edu.alrizo.alrizo.di;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

import edu.alrizo.alrizo.utility.logoutHelper.LogoutHelper;
import edu.alrizo.alrizo.utility.logoutHelper.LogoutHelperImpl;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

/**
 * Module to inject the Logout Helper
 * Required because the utility needs to be a singleton
 * with application lifecycle
 */
@Module
@InstallIn(SingletonComponent.class)
public abstract class LogoutHelperModule {

    /**
     * The implementation class needs an injectable constructor for this binding to resolve.
     */
    @Binds
    @Singleton
    @NotNull
    public abstract LogoutHelper bindLogoutHelper(@NotNull LogoutHelperImpl loginHelperImpl);
}
