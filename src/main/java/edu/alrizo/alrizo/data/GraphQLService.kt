/*
 * Declares one suspend call per GraphQL query, and every call is a POST to the same relative path,
 * resolved against the Retrofit instance's base URL. The server tells the calls apart only by the
 * query inside the GraphQLRequest body. Each call returns the response body converted to its own
 * declared type. A non-2xx status is thrown as an HttpException and a network failure as an
 * IOException, so callers catch these rather than test a status code.
 */
package edu.alrizo.alrizo.data

import edu.alrizo.alrizo.data.model.graphql.GenericData
import edu.alrizo.alrizo.data.request.GraphQLRequest
import edu.alrizo.alrizo.data.response.graphql.AEMGDPRModalContentResponse
import edu.alrizo.alrizo.data.response.graphql.AccountStatusResponse
import edu.alrizo.alrizo.data.response.graphql.AlertCategoryCountResponse
import edu.alrizo.alrizo.data.response.graphql.FeatureNavigationResponse
import edu.alrizo.alrizo.data.response.graphql.GDPRPatientConsentResponse
import edu.alrizo.alrizo.data.response.graphql.GetAlertsInlineResponse
import edu.alrizo.alrizo.data.response.graphql.GetAlertsResponse
import edu.alrizo.alrizo.data.response.graphql.GetAnnouncementsResponse
import edu.alrizo.alrizo.data.response.graphql.GetUserDetailsResponse
import edu.alrizo.alrizo.data.response.graphql.HomepageResponse
import edu.alrizo.alrizo.data.response.graphql.KHealthResponse
import edu.alrizo.alrizo.data.response.graphql.MessagesScreenResponse
import edu.alrizo.alrizo.data.response.graphql.NewsFeedResponse
import edu.alrizo.alrizo.data.response.graphql.ShortcutResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * A Retrofit interface of Kotlin suspend functions, not a cyclone service. It therefore gets no
 * DeviceOS header and no OAuth handling. The caller passes the whole Authorization header value
 * itself, including any scheme prefix.
 */
interface GraphQLService {

    /**
     * Every method below shares this endpoint and body shape. A new query needs a new method with
     * its own response type, because the converter picks the parse target from the return type
     * alone.
     */
    @POST("patient-platform-experience-api")
    suspend fun postQueryAEMGDPRModelContent(@Header("Authorization") authorization: String, @Body graphQLRequest: GraphQLRequest): AEMGDPRModalContentResponse

    @POST("patient-platform-experience-api")
    suspend fun postQueryGDPRPatientConsent(@Header("Authorization") authorization: String, @Body graphQLRequest: GraphQLRequest): GDPRPatientConsentResponse

    @POST("patient-platform-experience-api")
    suspend fun postQueryFeatureNavigation(@Header("Authorization") authorization: String, @Body graphQLRequest: GraphQLRequest): FeatureNavigationResponse

    @POST("patient-platform-experience-api")
    suspend fun postQueryAccountStatus(@Header("Authorization") authorization: String, @Body graphQLRequest: GraphQLRequest): AccountStatusResponse

    @POST("patient-platform-experience-api")
    suspend fun postQueryHomepage(@Header("Authorization") authorization: String, @Body graphQLRequest: GraphQLRequest): HomepageResponse

    @POST("patient-platform-experience-api")
    suspend fun postQueryAlertCategoryCount(@Header("Authorization") authorization: String, @Body graphQLRequest: GraphQLRequest): AlertCategoryCountResponse

    @POST("patient-platform-experience-api")
    suspend fun postQueryGetUserDetails(@Header("Authorization") authorization: String, @Body graphQLRequest: GraphQLRequest): GetUserDetailsResponse

    @POST("patient-platform-experience-api")
    suspend fun postQueryKHealth(@Header("Authorization") authorization: String, @Body graphQLRequest: GraphQLRequest): KHealthResponse

    @POST("patient-platform-experience-api")
    suspend fun postQueryGetAlertsInline(@Header("Authorization") authorization: String, @Body graphQLRequest: GraphQLRequest): GetAlertsInlineResponse

    /**
     * Unlike its neighbours, this call parses the body into the general GenericData type rather
     * than a query-specific response class.
     */
    @POST("patient-platform-experience-api")
    suspend fun postDeviceConnectivityQuery(@Header("Authorization") authorization: String, @Body graphQLRequest: GraphQLRequest): GenericData

    @POST("patient-platform-experience-api")
    suspend fun postQueryNewsFeed(@Header("Authorization") authorization: String, @Body graphQLRequest: GraphQLRequest): NewsFeedResponse

    @POST("patient-platform-experience-api")
    suspend fun postQueryGetAlerts(@Header("Authorization") authorization: String, @Body graphQLRequest: GraphQLRequest): GetAlertsResponse

    @POST("patient-platform-experience-api")
    suspend fun postMessageScreenQuery(@Header("Authorization") authorization: String, @Body graphQLRequest: GraphQLRequest): MessagesScreenResponse

    /**
     * Its parameters are named token and request, not authorization and graphQLRequest as
     * elsewhere, so Kotlin callers that pass named arguments must use these names.
     */
    @POST("patient-platform-experience-api")
    suspend fun postQueryGetAnnouncements(@Header("Authorization") token: String, @Body request: GraphQLRequest): GetAnnouncementsResponse


    /**
     * Each of these calls must run inside a coroutine. Retrofit moves the network work off the
     * calling thread itself, so calling from the main dispatcher does not block that thread.
     */
    @POST("patient-platform-experience-api")
    suspend fun postQueryShortcut(@Header("Authorization") authorization: String, @Body graphQLRequest: GraphQLRequest): ShortcutResponse
}
