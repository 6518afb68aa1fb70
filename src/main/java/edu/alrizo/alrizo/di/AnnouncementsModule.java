package edu.alrizo.alrizo.di;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

import edu.alrizo.alrizo.utility.announcements.AnnouncementsManager;
import edu.alrizo.alrizo.utility.announcements.AnnouncementsManagerImpl;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

/**
 * Module to inject the announcements manager implementation
 * Required because the utility needs to be a singleton
 * with application lifecycle
 */
@Module
@InstallIn(SingletonComponent.class)
public abstract class AnnouncementsModule {

    /**
     * The implementation class needs an injectable constructor for this binding to resolve.
     */
    @Binds
    @Singleton
    @NotNull
    public abstract AnnouncementsManager bindAnnouncementsManager(@NotNull AnnouncementsManagerImpl announcementsManagerImpl);
}
