/*
 * Fetches content notifications, search results, search-term suggestions and the paged today list
 * from the content service. Each method builds a request carrying the repository's application id
 * and version. It then runs the blocking getResponse call inside withContext(Dispatchers.IO),
 * which keeps the call off the caller's thread, and folds the reply into ResponseData. A reply
 * counts as success only when the status is 200, the body is present and the body's error message
 * is null or empty. Otherwise the result is a Failure that carries the server's message when one
 * exists. Only todayList changes the body before returning it.
 */
package edu.alrizo.alrizo.data.repository

import edu.alrizo.alrizo.data.ContentService
import edu.alrizo.alrizo.data.request.ContentNotificationsRequest
import edu.alrizo.alrizo.data.request.SearchRequest
import edu.alrizo.alrizo.data.request.SearchTermsRequest
import edu.alrizo.alrizo.data.request.TodayListRequest
import edu.alrizo.alrizo.data.response.ContentNotificationsResponse
import edu.alrizo.alrizo.data.response.PackagesResponse
import edu.alrizo.alrizo.data.response.SearchResponse
import edu.alrizo.alrizo.data.response.SearchTermsResponse

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The service, applicationId and applicationVersion are passed up to BaseRepository, and every
 * request below is built from the last two.
 */
class ContentRepository(service: ContentService,
                        applicationId: String,
                        applicationVersion: String) : BaseRepository<ContentService>(service, applicationId, applicationVersion) {

    suspend fun notifications(userId: String?, since: Date) : ResponseData<ContentNotificationsResponse> =
            withContext(Dispatchers.IO) {
                val response = getResponse(service.notifications(ContentNotificationsRequest(applicationId,
                        applicationVersion,
                        userId,
                        since)))
                // The result is a Failure in three cases: a 200 reply with an error message, a 200
                // reply with no body, or any other status. A 200 reply with a body whose
                // errorMessage is null becomes Success.
                if (response.code == 200 && response.body?.errorMessage.isNullOrEmpty()) {
                    response.body?.let { data ->
                        ResponseData.Success(data)
                    } ?: ResponseData.Failure()
                } else {
                    ResponseData.Failure(response.body?.errorMessage)
                }
            }

    suspend fun search(query: String?, sort:String) : ResponseData<SearchResponse> =
            withContext(Dispatchers.IO) {
                val response = getResponse(service.search(SearchRequest(applicationId,
                        applicationVersion,
                        query,
                        sort)))
                if (response.code == 200 && response.body?.errorMessage.isNullOrEmpty()) {
                    response.body?.let { data ->
                        ResponseData.Success(data)
                    } ?: ResponseData.Failure()
                } else {
                    ResponseData.Failure(response.body?.errorMessage)
                }
            }

    suspend fun searchTerms(query: String?) : ResponseData<SearchTermsResponse> =
            withContext(Dispatchers.IO) {
                val response = getResponse(service.searchTerms(SearchTermsRequest(applicationId,
                        applicationVersion,
                        query)))
                if (response.code == 200 && response.body?.errorMessage.isNullOrEmpty()) {
                    response.body?.let { data ->
                        ResponseData.Success(data)
                    } ?: ResponseData.Failure()
                } else {
                    ResponseData.Failure(response.body?.errorMessage)
                }
            }

    /**
     * The date and pageIndex pick which page of that day's list is requested, and both are reused
     * below when the body is updated.
     */
    suspend fun todayList(userId: String?, date: Date, pageIndex: Int) : ResponseData<PackagesResponse> =
            withContext(Dispatchers.IO) {
                val response = getResponse(service.todayList(TodayListRequest(applicationId,
                        applicationVersion,
                        userId,
                        date,
                        pageIndex)))
                if (response.code == 200 && response.body?.errorMessage.isNullOrEmpty()) {
                    // Before the body is wrapped in Success, it is handed this request's date and
                    // page index. That call happens only on the success path, so a failed page
                    // leaves nothing to update.
                    response.body?.let { data ->
                        data.setNextLoadKeyForRequestDate(date, pageIndex)
                        ResponseData.Success(data)
                    } ?: ResponseData.Failure()
                } else {
                    ResponseData.Failure(response.body?.errorMessage)
                }
            }

}
