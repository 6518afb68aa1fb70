/*
 * Each method sends one GraphQL request through the service and turns the reply into a
 * ResponseData Success or Failure. The caller's token is prefixed with "Bearer " and passed as the
 * first argument to the service method. Each method follows the same path. A non-empty errors list
 * becomes a Failure carrying those errors. Otherwise a non-null data object is unwrapped to the
 * field the caller needs and returned as Success. A missing data object becomes a Failure. Any
 * exception thrown while the call runs becomes a Failure carrying the exception message. The only
 * state is the injected service, so calls need no set order.
 */
package edu.alrizo.alrizo.data.repository

import edu.alrizo.alrizo.data.GraphQLService
import edu.alrizo.alrizo.data.model.graphql.AEMGDPRModalContent
import edu.alrizo.alrizo.data.model.graphql.AccountStatus
import edu.alrizo.alrizo.data.model.graphql.Alert
import edu.alrizo.alrizo.data.model.graphql.AlertCategoryCount
import edu.alrizo.alrizo.data.model.graphql.Announcement
import edu.alrizo.alrizo.data.model.graphql.Data
import edu.alrizo.alrizo.data.model.graphql.FeatureNavigation
import edu.alrizo.alrizo.data.model.graphql.GDPRConsentData
import edu.alrizo.alrizo.data.model.graphql.GenericData
import edu.alrizo.alrizo.data.model.graphql.GetAlertsResult
import edu.alrizo.alrizo.data.model.graphql.Homepage
import edu.alrizo.alrizo.data.model.graphql.KHealth
import edu.alrizo.alrizo.data.model.graphql.MessagesScreenResult
import edu.alrizo.alrizo.data.model.graphql.NewsFeed
import edu.alrizo.alrizo.data.model.graphql.RefreshUserDetails
import edu.alrizo.alrizo.data.model.graphql.Shortcut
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

/**
 * Holds no cache or mutable state, so results always come from a fresh service call and concurrent
 * calls do not interfere through this class.
 */
class GraphQLRepository(
    val service: GraphQLService
) {

    /**
     * Formats the token for the service calls, for example "abc123" becomes "Bearer abc123"; the
     * token is not checked or trimmed, so a value that already starts with "Bearer" gets the
     * prefix twice.
     */
    fun bearerToken(token: String): String {
        return "Bearer $token"
    }

    /**
     * Returns the whole Data object rather than one field of it, and calls the service's
     * postDeviceConnectivityQuery method for any request it is given.
     */
    suspend fun postGenericQuery(token: String, request: GraphQLRequest): ResponseData<Data> {
        return try {
            val response: GenericData = service.postDeviceConnectivityQuery(bearerToken(token), request)

            // Errors win over data, so a reply holding both partial data and errors is reported
            // only as a Failure; a null or empty errors list lets the data check run.
            if (response.errors?.isNotEmpty() == true) return ResponseData.Failure(errors = response.errors)

            // At this point errors is null or empty, so a Failure built from a reply without data
            // carries no useful error entries.
            response.data?.let { data ->
                ResponseData.Success(data)
            } ?: ResponseData.Failure(errors = response.errors)
        } catch (e: Exception) {
            // The exception is not rethrown, so transport and parsing failures reach the caller
            // only through this Failure, and errorMessage may be null when the exception has no
            // message.
            ResponseData.Failure(errorMessage = e.message)
        }
    }

    /**
     * Unwraps data.aemGdprContent and, like the methods below it, returns a bare Failure() with no
     * errors or message when the reply has no data object.
     */
    suspend fun postQueryAEMGDORModalContent(token: String, request: GraphQLRequest): ResponseData<AEMGDPRModalContent> {
        return try {
            val response: AEMGDPRModalContentResponse = service.postQueryAEMGDPRModelContent(bearerToken(token), request)
            // The same early return as the other query methods, so a reply with errors never
            // reaches the data unwrap.
            if (response.errors?.isNotEmpty() == true) return ResponseData.Failure(errors = response.errors)
            response.data?.let { data ->
                ResponseData.Success(data.aemGdprContent)
            } ?: ResponseData.Failure()
        } catch (e: Exception) {
            ResponseData.Failure(errorMessage = e.message)
        }
    }

    /**
     * Returns data.accountStatus on success; the caller gets the AccountStatus value directly, not
     * the wrapping response object.
     */
    suspend fun postQueryAccountStatus(token: String, request: GraphQLRequest): ResponseData<AccountStatus> {
        return try {
            val response: AccountStatusResponse = service.postQueryAccountStatus(bearerToken(token), request)
            if (response.errors?.isNotEmpty() == true) return ResponseData.Failure(errors = response.errors)
            response.data?.let { data ->
                ResponseData.Success(data.accountStatus)
            } ?: ResponseData.Failure()
        } catch (e: Exception) {
            ResponseData.Failure(errorMessage = e.message)
        }
    }

    /**
     * Yields the list held in data.getCategoryCounts. Whether that list is empty is not checked
     * here, so an empty list still arrives as a Success.
     */
    suspend fun postQueryAlertCategoryCount(token: String, request: GraphQLRequest): ResponseData<List<AlertCategoryCount>> {
        return try {
            val response: AlertCategoryCountResponse = service.postQueryAlertCategoryCount(bearerToken(token), request)
            if (response.errors?.isNotEmpty() == true) return ResponseData.Failure(errors = response.errors)
            response.data?.let { data ->
                ResponseData.Success(data.getCategoryCounts)
            } ?: ResponseData.Failure()
        } catch (e: Exception) {
            ResponseData.Failure(errorMessage = e.message)
        }
    }

    /**
     * Unwraps two levels, data.navigationByChannel.navigations, so the Success value is the inner
     * navigations object rather than the channel wrapper.
     */
    suspend fun postQueryFeatureNavigation(token: String, request: GraphQLRequest): ResponseData<FeatureNavigation> {
        return try {
            val response: FeatureNavigationResponse = service.postQueryFeatureNavigation(bearerToken(token), request)
            if (response.errors?.isNotEmpty() == true) return ResponseData.Failure(errors = response.errors)
            response.data?.let { data ->
                ResponseData.Success(data.navigationByChannel.navigations)
            } ?: ResponseData.Failure()
        } catch (e: Exception) {
            ResponseData.Failure(errorMessage = e.message)
        }
    }

    /**
     * Returns data.gdprPatientConsent on success and follows the same error-first and null-data
     * rules as the other query methods.
     */
    suspend fun postQueryGDPRPatientConsent(token: String, request: GraphQLRequest): ResponseData<GDPRConsentData> {
        return try {
            val response: GDPRPatientConsentResponse = service.postQueryGDPRPatientConsent(bearerToken(token), request)
            if (response.errors?.isNotEmpty() == true) return ResponseData.Failure(errors = response.errors)
            response.data?.let { data ->
                ResponseData.Success(data.gdprPatientConsent)
            } ?: ResponseData.Failure()
        } catch (e: Exception) {
            ResponseData.Failure(errorMessage = e.message)
        }
    }

    /**
     * Returns data.getAlerts, the whole GetAlertsResult, unlike postQueryGetAlertsInline, which
     * returns only a list of Alert.
     */
    suspend fun postQueryGetAlerts(token: String, request: GraphQLRequest): ResponseData<GetAlertsResult> {
        return try {
            val response: GetAlertsResponse = service.postQueryGetAlerts(bearerToken(token), request)
            if (response.errors?.isNotEmpty() == true) return ResponseData.Failure(errors = response.errors)
            response.data?.let { data ->
                ResponseData.Success(data.getAlerts)
            } ?: ResponseData.Failure()
        } catch (e: Exception) {
            ResponseData.Failure(errorMessage = e.message)
        }
    }

    /**
     * Unwraps data.getAlertsInline to a List of Alert; an empty list still counts as a Success.
     */
    suspend fun postQueryGetAlertsInline(
        token: String,
        request: GraphQLRequest
    ): ResponseData<List<Alert>> {
        return try {
            val response: GetAlertsInlineResponse = service.postQueryGetAlertsInline(bearerToken(token), request)
            if (response.errors?.isNotEmpty() == true) return ResponseData.Failure(errors = response.errors)
            response.data?.let { data ->
                ResponseData.Success(data.getAlertsInline)
            } ?: ResponseData.Failure()
        } catch (e: Exception) {
            ResponseData.Failure(errorMessage = e.message)
        }
    }

    /**
     * Returns data.getAnnouncements as the Success value, and an empty list is passed through
     * unchanged.
     */
    suspend fun postQueryGetAnnouncements(token: String, request: GraphQLRequest): ResponseData<List<Announcement>> {
        return try {
            val response: GetAnnouncementsResponse = service.postQueryGetAnnouncements(bearerToken(token), request)
            if (response.errors?.isNotEmpty() == true) return ResponseData.Failure(errors = response.errors)
            response.data?.let { data ->
                ResponseData.Success(data.getAnnouncements)
            } ?: ResponseData.Failure()
        } catch (e: Exception) {
            ResponseData.Failure(errorMessage = e.message)
        }
    }

    /**
     * Unwraps data.refreshUserDetails, so the caller receives the RefreshUserDetails value and not
     * the response wrapper.
     */
    suspend fun postQueryGetUserDetails(token: String, request: GraphQLRequest): ResponseData<RefreshUserDetails> {
        return try {
            val response: GetUserDetailsResponse = service.postQueryGetUserDetails(bearerToken(token), request)
            if (response.errors?.isNotEmpty() == true) return ResponseData.Failure(errors = response.errors)
            response.data?.let { data ->
                ResponseData.Success(data.refreshUserDetails)
            } ?: ResponseData.Failure()
        } catch (e: Exception) {
            ResponseData.Failure(errorMessage = e.message)
        }
    }

    /**
     * Returns data.homepage on success and follows the same error, null-data and exception
     * handling as the other methods.
     */
    suspend fun postQueryHomepage(token: String, request: GraphQLRequest): ResponseData<Homepage> {
        return try {
            val response: HomepageResponse = service.postQueryHomepage(bearerToken(token), request)
            if (response.errors?.isNotEmpty() == true) return ResponseData.Failure(errors = response.errors)
            response.data?.let { data ->
                ResponseData.Success(data.homepage)
            } ?: ResponseData.Failure()
        } catch (e: Exception) {
            ResponseData.Failure(errorMessage = e.message)
        }
    }

    /**
     * The KHealth result comes from data.homepageKHealthBanner, not from a field named after
     * KHealth itself.
     */
    suspend fun postQueryKHealth(token: String, request: GraphQLRequest): ResponseData<KHealth> {
        return try {
            val response: KHealthResponse = service.postQueryKHealth(bearerToken(token), request)
            if (response.errors?.isNotEmpty() == true) return ResponseData.Failure(errors = response.errors)
            response.data?.let { data ->
                ResponseData.Success(data.homepageKHealthBanner)
            } ?: ResponseData.Failure()
        } catch (e: Exception) {
            ResponseData.Failure(errorMessage = e.message)
        }
    }

    /**
     * Uses a when expression instead of an early return, but reaches the same outcomes: errors
     * first, then data, then an empty Failure.
     */
    suspend fun postQueryMessagesScreen(
        token: String,
        request: GraphQLRequest
    ): ResponseData<MessagesScreenResult> {
        return try {
            // Calls the service's postMessageScreenQuery method and unwraps data.messagesPage as
            // the Success value.
            val response: MessagesScreenResponse = service.postMessageScreenQuery(bearerToken(token), request)
            when {
                response.errors?.isNotEmpty() == true -> ResponseData.Failure(errors = response.errors)

                else -> response.data?.let { messagesPage ->
                    ResponseData.Success(messagesPage.messagesPage)
                } ?: ResponseData.Failure()
            }
        } catch (e: Exception) {
            ResponseData.Failure(errorMessage = e.message)
        }
    }

    /**
     * Returns data.filteredNewsFeed, so the list is whatever the server filtered; no further
     * filtering happens here.
     */
    suspend fun postQueryNewsFeed(token: String, request: GraphQLRequest): ResponseData<List<NewsFeed>> {
        return try {
            val response: NewsFeedResponse = service.postQueryNewsFeed(bearerToken(token), request)
            if (response.errors?.isNotEmpty() == true) return ResponseData.Failure(errors = response.errors)
            response.data?.let { data ->
                ResponseData.Success(data.filteredNewsFeed)
            } ?: ResponseData.Failure()
        } catch (e: Exception) {
            ResponseData.Failure(errorMessage = e.message)
        }
    }

    /**
     * Unwraps data.shortcuts as a List of Shortcut, with the same error-first rule and the same
     * handling of missing data and exceptions as every other query method.
     */
    suspend fun postQueryShortcut(token: String, request: GraphQLRequest): ResponseData<List<Shortcut>> {
        return try {
            val response: ShortcutResponse = service.postQueryShortcut(bearerToken(token), request)
            if (response.errors?.isNotEmpty() == true) return ResponseData.Failure(errors = response.errors)
            response.data?.let { data ->
                ResponseData.Success(data.shortcuts)
            } ?: ResponseData.Failure()
        } catch (e: Exception) {
            ResponseData.Failure(errorMessage = e.message)
        }
    }
}
