/*
 * Holds a single GraphQLService, built on the first getGraphQLService call and reused afterwards;
 * that first call also builds the Retrofit instance, choosing its base URL from a feature flag.
 */
package edu.alrizo.alrizo.utility.retrofit

import androidx.compose.runtime.internal.StabilityInferred
import com.alrizo.patient.BuildConfig
import edu.alrizo.alrizo.data.GraphQLService
import edu.alrizo.alrizo.utility.featureflags.FlagHelper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@StabilityInferred(parameters = 0)
object RetrofitGraphQLInstance {
    /**
     * The two gateways' addresses: settings that start from BuildConfig; a run or a test may point
     * them elsewhere, such as http://127.0.0.1:8080/, before the service is first used.
     */
    @JvmStatic var gatewayUrl: String = BuildConfig.GRAPHQL_URL
    /**
     * Read only when the Retrofit instance is first built, so later changes have no effect;
     * Retrofit rejects a base URL whose path lacks a trailing slash.
     */
    @JvmStatic var gatewayXUrl: String = BuildConfig.GRAPHQL_X_URL

    private val httpClient: OkHttpClient = OkHttpClient.Builder().addInterceptor(JsonHeaderInterceptor()).build()

    private val retrofitLazy: Lazy<Retrofit> = lazy {
        createRetrofit()
    }
    private fun getRetrofit() = retrofitLazy.value

    private val graphQLServiceLazy: Lazy<GraphQLService> = lazy {
        createGraphQLService()
    }
    private fun createGraphQLService() = getRetrofit().create(GraphQLService::class.java)

    private fun createRetrofit(): Retrofit {
        // Only an exact true selects gatewayXUrl; false or null falls back to gatewayUrl.
        val baseUrl = if (FlagHelper.isUsingApigeeX(false) == true) {
            gatewayXUrl
        } else {
            gatewayUrl
        }
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still create just one
     * service.
     */
    fun getGraphQLService(): GraphQLService = graphQLServiceLazy.value
}
