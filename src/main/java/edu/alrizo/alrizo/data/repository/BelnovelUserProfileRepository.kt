/*
 * Fetches one user's profile from the Belnovel service and maps the outcome to ResponseData,
 * turning reported errors and thrown exceptions into Failure.
 */
package edu.alrizo.alrizo.data.repository

import edu.alrizo.alrizo.data.BelnovelUserProfileService
import edu.alrizo.alrizo.data.response.graphql.BelnovelProfileResponse

class BelnovelUserProfileRepository(
    val service: BelnovelUserProfileService
) {
    suspend fun getBelnovelUser(userId: String): ResponseData<BelnovelProfileResponse> {
        return try {
            // A null response makes !! throw, and the catch below turns that into a Failure.
            val response = service.getUserProfile(
                "YOUR_BELNOVEL_ORG",
                userId,
                "YOUR_BELNOVEL_KEY"
            )!!
            if (response.errors.isNullOrEmpty()) {
                ResponseData.Success(response)
            } else {
                // Only the first listed error becomes the message.
                ResponseData.Failure(errorMessage = response.errors?.let { it[0] } ?: "User not found")
            }
        } catch (e: Exception) {
            ResponseData.Failure(errorMessage = e.message)
        }
    }
}
