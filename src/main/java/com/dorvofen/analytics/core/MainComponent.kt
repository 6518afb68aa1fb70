/*
 * Dagger graph for the analytics core: the builder binds the context, environment, application id
 * and access key, the three modules supply the rest, and inject fills AnalyticsCore's fields.
 */
package com.dorvofen.analytics.core

import android.content.Context
import com.dorvofen.analytics.core.common.di.AppModule
import com.dorvofen.analytics.core.common.di.NetworkModule
import com.dorvofen.analytics.core.events.di.AnalyticsModule
import com.dorvofen.commons.core.Environment
import dagger.BindsInstance
import dagger.Component
import javax.inject.Named
import javax.inject.Singleton

@Singleton
@Component(modules = [
    AppModule::class,
    NetworkModule::class,
    AnalyticsModule::class
])
interface MainComponent {
    @Component.Builder
    interface Builder {
        @BindsInstance fun withContext(context: Context): Builder
        @BindsInstance fun withEnvironment(@Named("Environment") environment: Environment): Builder
        /**
         * The Named qualifiers keep the two String bindings apart, so a provider must use the same
         * name to get the right value.
         */
        @BindsInstance fun withApplicationId(@Named("ApplicationId") applicationId: String): Builder
        @BindsInstance fun withAccessKey(@Named("AccessKey") accessKey: String): Builder
        fun build(): MainComponent
    }

    fun inject(analyticsCore: AnalyticsCore)
}
