package edu.alrizo.alrizo.data;

import edu.alrizo.alrizo.data.response.graphql.BelnovelProfileResponse;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * This interface uses Retrofit, not cyclone, and does not extend AlriZoAppService. The
 * Continuation parameter makes it a Kotlin suspend function.
 */
public interface BelnovelUserProfileService {
    /**
     * The trailing "?" in the path leaves the query string to Retrofit, which appends "token"
     * there.
     */
    @GET(value = "organizations/{org_id}/users/{uid}?")
    @Nullable
    Object getUserProfile(@Path(value = "org_id") @Nullable String orgId, @Path(value = "uid") @Nullable String uid,
                             @Query(value = "token") @Nullable String token,
                             @NotNull Continuation<? super BelnovelProfileResponse> callback);
}
