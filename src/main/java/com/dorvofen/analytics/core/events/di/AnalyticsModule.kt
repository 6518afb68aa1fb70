/*
 * Dagger wiring for event delivery: a single Room database holds cached events, its DAO is exposed
 * from it, and the API comes from a Retrofit instance supplied elsewhere in the graph.
 */
package com.dorvofen.analytics.core.events.di

import android.content.Context
import androidx.room.Room
import com.dorvofen.analytics.core.events.AnalyticsCacheDatabase
import com.dorvofen.analytics.core.events.api.AnalyticsApi
import com.dorvofen.analytics.core.events.dao.AnalyticEventCacheDao
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import kotlin.jvm.JvmStatic
import retrofit2.Retrofit

@Module
object AnalyticsModule {

    @Singleton
    @Provides
    @JvmStatic
    fun provideAnalyticCacheDatabase(context: Context): AnalyticsCacheDatabase {
        // Opens or creates the database file "analytic_cache"; being a singleton, every DAO
        // injection shares this one connection pool.
        return Room.databaseBuilder(
            context,
            AnalyticsCacheDatabase::class.java, "analytic_cache"
        ).build()
    }

    @Singleton
    @Provides
    @JvmStatic
    fun provideAnalyticEventDtoDao(database: AnalyticsCacheDatabase): AnalyticEventCacheDao {
        return database.analyticEventDtoDao()
    }

    @Singleton
    @Provides
    @JvmStatic
    fun provideAnalyticsApi(retrofit: Retrofit): AnalyticsApi {
        // The leading slash in the endpoint path makes Retrofit resolve it from the host root of
        // the base URL.
        return retrofit.create(AnalyticsApi::class.java)
    }
}
