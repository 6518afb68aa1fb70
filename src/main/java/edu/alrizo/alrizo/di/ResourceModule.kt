/*
 * Tells Hilt how to build a ResourceProvider: since the provider method is not scoped, each
 * injection gets a new ResourceProviderImpl wrapping the application Context.
 */
package edu.alrizo.alrizo.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import edu.alrizo.alrizo.utility.resources.ResourceProvider
import edu.alrizo.alrizo.utility.resources.ResourceProviderImpl

@Module
@InstallIn(SingletonComponent::class)
object ResourceModule {

    @Provides
    fun provideResourceProvider(@ApplicationContext context: Context) : ResourceProvider = ResourceProviderImpl(context)
}
