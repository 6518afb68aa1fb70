/*
 * Declares the content and search endpoints as an annotated HTTP client interface. Every method is
 * a POST whose whole input travels in the @Body request object, with no path or query arguments
 * and no access token. Each method sends the DeviceOS: Android header and returns a Call typed to
 * its reply class.
 */
package edu.alrizo.alrizo.data;

import edu.alrizo.alrizo.data.request.ContentNotificationsRequest;
import edu.alrizo.alrizo.data.request.SearchRequest;
import edu.alrizo.alrizo.data.request.SearchTermsRequest;
import edu.alrizo.alrizo.data.request.TodayListRequest;
import edu.alrizo.alrizo.data.response.ContentNotificationsResponse;
import edu.alrizo.alrizo.data.response.PackagesResponse;
import edu.alrizo.alrizo.data.response.SearchResponse;
import edu.alrizo.alrizo.data.response.SearchTermsResponse;

import mayo.mobile.cyclone.Call;
import mayo.mobile.cyclone.http.annotation.Body;
import mayo.mobile.cyclone.http.annotation.Headers;
import mayo.mobile.cyclone.http.annotation.POST;

import org.jetbrains.annotations.NotNull;

public interface ContentService extends AlriZoAppService{

    @Headers(values = {"DeviceOS: Android"})
    @POST(uriTemplate = "/api/v2/content/notifications")
    @NotNull
    Call<ContentNotificationsResponse> notifications(@NotNull @Body ContentNotificationsRequest request);

    /**
     * The two search routes sit under the unversioned /api/search path, while the content routes
     * use /api/v2/content.
     */
    @Headers(values = {"DeviceOS: Android"})
    @POST(uriTemplate = "/api/search/search")
    @NotNull
    Call<SearchResponse> search(@NotNull @Body SearchRequest request);

    @Headers(values = {"DeviceOS: Android"})
    @POST(uriTemplate = "/api/search/terms")
    @NotNull
    Call<SearchTermsResponse> searchTerms(@NotNull @Body SearchTermsRequest request);

    @Headers(values = {"DeviceOS: Android"})
    @POST(uriTemplate = "/api/v2/content/list")
    @NotNull
    Call<PackagesResponse> todayList(@NotNull @Body TodayListRequest request);
}
