package edu.alrizo.alrizo.utility.retrofit

import androidx.compose.runtime.internal.StabilityInferred
import com.alrizo.patient.BuildConfig
import edu.alrizo.alrizo.data.BelnovelUserProfileService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@StabilityInferred(parameters = 0)
object RetrofitBelnovelProfileInstance {
    /**
     * The profile service's address: a setting that starts from BuildConfig; a run or a test may
     * point it elsewhere, such as http://127.0.0.1:8080/, before the service is first used.
     */
    @JvmStatic var baseUrl: String = BuildConfig.BELNOVEL_PROFILE_URL

    /**
     * This client is separate from the GraphQL one, so changes to either do not affect the other.
     */
    private val httpClient: OkHttpClient = OkHttpClient.Builder().addInterceptor(JsonHeaderInterceptor()).build()

    private val retrofitLazy: Lazy<Retrofit> = lazy {
        createRetrofit()
    }
    private fun getRetrofit() = retrofitLazy.value

    /**
     * The service and its Retrofit are both created on first use and reused after that.
     */
    private val belnovelProfileServiceLazy: Lazy<BelnovelUserProfileService> = lazy {
        createBelnovelUserProfileService()
    }
    private fun createBelnovelUserProfileService() = getRetrofit().create(BelnovelUserProfileService::class.java)

    private fun createRetrofit(): Retrofit {
        // The base URL ends with a slash because Retrofit requires that for relative endpoint
        // paths.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun getBelnovelUserProfileService(): BelnovelUserProfileService = belnovelProfileServiceLazy.value
}
