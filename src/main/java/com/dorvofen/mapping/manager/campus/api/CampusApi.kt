/*
 * Retrofit endpoints that download a campus bundle by id and fetch its decryption key or other
 * resources from absolute URLs.
 */
package com.dorvofen.mapping.manager.campus.api

import com.dorvofen.mapping.manager.campus.dto.DecryptionKeyDto
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Url

interface CampusApi {
  @GET("location-provider-bundles/live/campus/{id}/campus.zip")
  suspend fun getCampusBundle(
      @Path("id") id: Long
  ): Response<ResponseBody>

  @GET
  suspend fun getDecryptionKey(
      @Url url: String
  ): Response<DecryptionKeyDto>

  @GET
  suspend fun getResource(
      @Url resourceUrl: String
  ): Response<ResponseBody>
}
