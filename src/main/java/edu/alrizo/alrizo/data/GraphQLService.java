package edu.alrizo.alrizo.data;

import edu.alrizo.alrizo.data.model.graphql.GenericData;
import edu.alrizo.alrizo.data.request.GraphQLRequest;
import edu.alrizo.alrizo.data.response.graphql.AEMGDPRModalContentResponse;
import edu.alrizo.alrizo.data.response.graphql.AccountStatusResponse;
import edu.alrizo.alrizo.data.response.graphql.AlertCategoryCountResponse;
import edu.alrizo.alrizo.data.response.graphql.FeatureNavigationResponse;
import edu.alrizo.alrizo.data.response.graphql.GDPRPatientConsentResponse;
import edu.alrizo.alrizo.data.response.graphql.GetAlertsInlineResponse;
import edu.alrizo.alrizo.data.response.graphql.GetAlertsResponse;
import edu.alrizo.alrizo.data.response.graphql.GetAnnouncementsResponse;
import edu.alrizo.alrizo.data.response.graphql.GetUserDetailsResponse;
import edu.alrizo.alrizo.data.response.graphql.HomepageResponse;
import edu.alrizo.alrizo.data.response.graphql.KHealthResponse;
import edu.alrizo.alrizo.data.response.graphql.MessagesScreenResponse;
import edu.alrizo.alrizo.data.response.graphql.NewsFeedResponse;
import edu.alrizo.alrizo.data.response.graphql.ShortcutResponse;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * A Retrofit interface of Kotlin suspend functions, not a cyclone service. It therefore gets no
 * DeviceOS header and no OAuth handling. The caller passes the whole Authorization header value
 * itself, including any scheme prefix. Each method returns Object because a suspend function
 * compiles to a continuation-taking method; the nullable result covers the suspended marker.
 */
public interface GraphQLService {

    /**
     * Every method posts to the same relative path, which Retrofit resolves against the configured
     * base URL. What comes back depends entirely on the query inside GraphQLRequest, so the
     * request must match the response type of the method that sends it, or parsing will yield
     * empty or wrong fields.
     */
    @POST("patient-platform-experience-api")
    @Nullable
    Object postQueryAEMGDPRModelContent(@Header("Authorization") @NotNull String authorization, @Body @NotNull GraphQLRequest graphQLRequest, @NotNull Continuation<? super AEMGDPRModalContentResponse> continuation);

    @POST("patient-platform-experience-api")
    @Nullable
    Object postQueryGDPRPatientConsent(@Header("Authorization") @NotNull String authorization, @Body @NotNull GraphQLRequest graphQLRequest, @NotNull Continuation<? super GDPRPatientConsentResponse> continuation);

    @POST("patient-platform-experience-api")
    @Nullable
    Object postQueryFeatureNavigation(@Header("Authorization") @NotNull String authorization, @Body @NotNull GraphQLRequest graphQLRequest, @NotNull Continuation<? super FeatureNavigationResponse> continuation);

    @POST("patient-platform-experience-api")
    @Nullable
    Object postQueryAccountStatus(@Header("Authorization") @NotNull String authorization, @Body @NotNull GraphQLRequest graphQLRequest, @NotNull Continuation<? super AccountStatusResponse> continuation);

    @POST("patient-platform-experience-api")
    @Nullable
    Object postQueryHomepage(@Header("Authorization") @NotNull String authorization, @Body @NotNull GraphQLRequest graphQLRequest, @NotNull Continuation<? super HomepageResponse> continuation);

    @POST("patient-platform-experience-api")
    @Nullable
    Object postQueryAlertCategoryCount(@Header("Authorization") @NotNull String authorization, @Body @NotNull GraphQLRequest graphQLRequest, @NotNull Continuation<? super AlertCategoryCountResponse> continuation);

    @POST("patient-platform-experience-api")
    @Nullable
    Object postQueryGetUserDetails(@Header("Authorization") @NotNull String authorization, @Body @NotNull GraphQLRequest graphQLRequest, @NotNull Continuation<? super GetUserDetailsResponse> continuation);

    @POST("patient-platform-experience-api")
    @Nullable
    Object postQueryKHealth(@Header("Authorization") @NotNull String authorization, @Body @NotNull GraphQLRequest graphQLRequest, @NotNull Continuation<? super KHealthResponse> continuation);

    @POST("patient-platform-experience-api")
    @Nullable
    Object postQueryGetAlertsInline(@Header("Authorization") @NotNull String authorization, @Body @NotNull GraphQLRequest graphQLRequest, @NotNull Continuation<? super GetAlertsInlineResponse> continuation);

    /**
     * Decoded into the generic GenericData wrapper rather than a dedicated response class. Callers
     * must pull fields out themselves.
     */
    @POST("patient-platform-experience-api")
    @Nullable
    Object postDeviceConnectivityQuery(@Header("Authorization") @NotNull String authorization, @Body @NotNull GraphQLRequest graphQLRequest, @NotNull Continuation<? super GenericData> continuation);

    @POST("patient-platform-experience-api")
    @Nullable
    Object postQueryNewsFeed(@Header("Authorization") @NotNull String authorization, @Body @NotNull GraphQLRequest graphQLRequest, @NotNull Continuation<? super NewsFeedResponse> continuation);

    @POST("patient-platform-experience-api")
    @Nullable
    Object postQueryGetAlerts(@Header("Authorization") @NotNull String authorization, @Body @NotNull GraphQLRequest graphQLRequest, @NotNull Continuation<? super GetAlertsResponse> continuation);

    @POST("patient-platform-experience-api")
    @Nullable
    Object postMessageScreenQuery(@Header("Authorization") @NotNull String authorization, @Body @NotNull GraphQLRequest graphQLRequest, @NotNull Continuation<? super MessagesScreenResponse> continuation);

    /**
     * The parameter names differ here but the header and body binding are identical to the other
     * methods.
     */
    @POST("patient-platform-experience-api")
    @Nullable
    Object postQueryGetAnnouncements(@Header("Authorization") @NotNull String token, @Body @NotNull GraphQLRequest request, @NotNull Continuation<? super GetAnnouncementsResponse> continuation);


    @POST("patient-platform-experience-api")
    @Nullable
    Object postQueryShortcut(@Header("Authorization") @NotNull String authorization, @Body @NotNull GraphQLRequest graphQLRequest, @NotNull Continuation<? super ShortcutResponse> continuation);

}
