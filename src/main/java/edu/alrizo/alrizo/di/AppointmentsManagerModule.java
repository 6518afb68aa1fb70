/*
 * Tells Hilt to satisfy every AppointmentsManager request in the application component with
 * AppointmentsManagerImpl.
 */
package edu.alrizo.alrizo.di;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

import edu.alrizo.alrizo.utility.appointments.AppointmentsManager;
import edu.alrizo.alrizo.utility.appointments.AppointmentsManagerImpl;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Module
@InstallIn(SingletonComponent.class)
public abstract class AppointmentsManagerModule {

    @Binds
    @Singleton
    @NotNull
    public abstract AppointmentsManager bindMainNavigation(@NotNull AppointmentsManagerImpl appointmentsManagerImpl);
}
