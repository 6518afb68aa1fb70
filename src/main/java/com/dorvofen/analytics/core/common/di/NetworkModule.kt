/*
 * Builds the network stack: environment-specific service URLs, one OkHttpClient that authenticates
 * and then logs each call, a Moshi instance with Kotlin reflection support, and a Retrofit that
 * uses all of them. Retrofit gets the events URL as its base, so every call made through it passes
 * the JWT interceptor. The other URL is only exposed under its name.
 */
package com.dorvofen.analytics.core.common.di

import android.util.Log
import com.dorvofen.analytics.core.auth.JwtTokenInterceptor
import com.dorvofen.analytics.core.auth.repository.JwtTokenRepository
import com.dorvofen.commons.core.Environment
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import dagger.Module
import dagger.Provides
import java.util.Locale
import javax.inject.Named
import javax.inject.Singleton
import kotlin.jvm.JvmStatic
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@Module
object NetworkModule {
    @JvmStatic
    @Provides
    @Singleton
    @Named(BASE_URL)
    fun provideBaseUrl(@Named(ENVIRONMENT) environment: Environment): String {
        // Dev and Stage add a suffix, and any other environment adds none; for example, Stage puts
        // -stage in place of the format's %s.
        val env = when (environment) {
            Environment.Dev -> "-dev"
            Environment.Stage -> "-stage"
            else -> ""
        }

        // eventsUrlFormat is read when this provider runs, so a new value only takes effect if it
        // is set before the singleton is first provided.
        return String.format(Locale.US, eventsUrlFormat, env)
    }

    /** The events service's address (a setting: a run points it at its own server); %s is the environment's suffix. */
    @JvmStatic
    var eventsUrlFormat = "https://platform-events%s.dorvofen.com/"

    @JvmStatic
    @Provides
    @Singleton
    @Named(LAAS_URL)
    fun provideLaasUrl(@Named(ENVIRONMENT) environment: Environment): String {
        val env = when (environment) {
            Environment.Dev -> "-dev"
            Environment.Stage -> "-stage"
            else -> ""
        }

        // Unlike the events URL, this format is fixed and has no trailing slash.
        return String.format(Locale.US, "https://laas-api%s.dorvofen.com/v1.0", env)
    }

    @JvmStatic
    @Provides
    @Singleton
    fun provideOkHttpClient(
        jwtTokenRepository: JwtTokenRepository
    ): OkHttpClient {

        val loggingInterceptor = object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                // The timer starts after the JWT interceptor has run, so any token refresh is left
                // out of the measured time.
                val t1 = System.nanoTime()
                Log.v(
                    "LoggingInterceptor", String.format(
                        "Sending request %s on %s%n%s",
                        request.url,
                        chain.connection(),
                        // The bearer token is kept out of the log
                        request.headers.newBuilder().removeAll("Authorization").build()
                    )
                )

                val response = chain.proceed(request)
                val t2 = System.nanoTime()
                Log.v(
                    "LoggingInterceptor", String.format(
                        Locale.US,
                        "Received response for %s in %.1fms%n%s",
                        response.request.url,
                        (t2 - t1) / 1e6,
                        response.headers
                    )
                )
                return response
            }
        }
        // Interceptors run in the order they are added, so the logger sees requests that already
        // carry the Authorization header.
        return OkHttpClient.Builder()
            .addInterceptor(JwtTokenInterceptor(jwtTokenRepository))
            .addInterceptor(loggingInterceptor)
            .build()
    }

    @JvmStatic
    @Provides
    @Singleton
    fun provideRetrofit(
        okHttpClient: OkHttpClient,
        moshi: Moshi,
        @Named(BASE_URL) baseUrl: String
    ): Retrofit {
        return Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
    }

    @JvmStatic
    @Provides
    @Singleton
    fun provideMoshi(): Moshi {
        // KotlinJsonAdapterFactory lets Moshi map Kotlin classes by reflection, respecting
        // constructor defaults and nullability.
        return Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
    }
}
