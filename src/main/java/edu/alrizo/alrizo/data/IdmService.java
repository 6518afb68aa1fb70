/*
 * Declares two form-encoded token requests to an identity endpoint. login posts credentials and
 * refresh posts a refresh token. Both return a cyclone Call that produces a B2CLoginResponse.
 */
package edu.alrizo.alrizo.data;

import edu.alrizo.alrizo.data.response.B2CLoginResponse;

import mayo.mobile.cyclone.Call;
import mayo.mobile.cyclone.http.annotation.Field;
import mayo.mobile.cyclone.http.annotation.FormUrlEncoded;
import mayo.mobile.cyclone.http.annotation.POST;

import org.jetbrains.annotations.NotNull;

public interface IdmService extends AlriZoAppService {

    @NotNull
    @POST()
    @FormUrlEncoded()
    Call<B2CLoginResponse> login(@NotNull @Field(value = "username") String userName,
                             @NotNull @Field(value = "password") String password,
                             @NotNull @Field(value = "grant_type") String grantType,
                             @NotNull @Field(value = "response_type") String responseType,
                             @NotNull @Field(value = "client_id") String cliendId,
                             @NotNull @Field(value = "scope") String scope);

    /**
     * Sends refresh_token where login sends username and password; the other four form keys are
     * the same as in login.
     */
    @NotNull
    @POST()
    @FormUrlEncoded()
    Call<B2CLoginResponse> refresh(
        @NotNull @Field(value = "refresh_token") String refreshToken,
        @NotNull @Field(value = "grant_type") String grantType,
        @NotNull @Field(value = "response_type") String responseType,
        @NotNull @Field(value = "client_id") String cliendId,
        @NotNull @Field(value = "scope") String scope);

}
