/*
 * Dagger bindings for app-wide singletons: one private preferences file named
 * ANALYTICS_PREFERENCES, the IO and Main coroutine dispatchers under their named qualifiers, and
 * the device-id and auth repositories built from them. The providers sit in a companion object and
 * are marked @JvmStatic, so Dagger calls them without an AppModule instance.
 */
package com.dorvofen.analytics.core.common.di

import android.content.Context
import android.content.SharedPreferences
import com.dorvofen.commons.core.Environment
import com.dorvofen.commons.core.device.repository.DeviceIdRepository
import com.dorvofen.commons.core.maas_auth.repository.MaasAuthRepository
import dagger.Module
import dagger.Provides
import javax.inject.Named
import javax.inject.Singleton
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

@Module
abstract class AppModule {
    @Module
    companion object {
        @JvmStatic
        @Provides
        @Singleton
        fun provideSharedPreferences(
            context: Context
        ): SharedPreferences = context.getSharedPreferences(
            "ANALYTICS_PREFERENCES",
            Context.MODE_PRIVATE
        )

        @JvmStatic
        @Provides
        @Singleton
        @Named(COROUTINE_IO_DISPATCHER)
        fun provideIoDispatcher(): CoroutineDispatcher = Dispatchers.IO

        @JvmStatic
        @Provides
        @Singleton
        @Named(COROUTINE_MAIN_DISPATCHER)
        fun provideMainDispatcher(): CoroutineDispatcher = Dispatchers.Main

        /**
         * Asks for the IO dispatcher by its name; an unqualified CoroutineDispatcher would match
         * neither dispatcher provider above.
         */
        @JvmStatic
        @Provides
        @Singleton
        fun provideDeviceIdRepository(
            context: Context,
            @Named(COROUTINE_IO_DISPATCHER) ioDispatcher: CoroutineDispatcher
        ) = DeviceIdRepository(context, ioDispatcher)

        /**
         * The Environment has to be bound in the graph under the ENVIRONMENT name, the same
         * qualifier the URL providers read.
         */
        @JvmStatic
        @Provides
        @Singleton
        fun provideMaasAuthRepository(
            @Named(ENVIRONMENT)
            environment: Environment
        ) = MaasAuthRepository(environment)
    }
}
