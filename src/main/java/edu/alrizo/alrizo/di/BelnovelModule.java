package edu.alrizo.alrizo.di;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

import edu.alrizo.alrizo.utility.connectedDevice.BelnovelManager;
import edu.alrizo.alrizo.utility.connectedDevice.BelnovelManagerImpl;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

/**
 * Module to inject the belnovel manager implementation
 * Required because the utility needs to be a singleton
 * with application scope
 */
@Module
@InstallIn(SingletonComponent.class)
public abstract class BelnovelModule {

    /**
     * The implementation class needs an injectable constructor for this binding to resolve.
     */
    @Binds
    @Singleton
    @NotNull
    public abstract BelnovelManager bindConnectedDeviceManger(@NotNull BelnovelManagerImpl belnovelManagerImpl);
}
