package com.belnovel.mobile.auth

import android.util.Patterns
import com.belnovel.mobile.InvalidUserException
import com.belnovel.mobile.User

interface AuthManager {
    companion object {
        @JvmStatic
        fun hasValidURLCredentials(user: User): Boolean {
            // All three IDs must be non-empty and, put into the request URL, must still match
            // Patterns.WEB_URL, so values that break the URL's shape fail the check.
            return ((user.belnovelUserID.count() > 0) &&
                    (user.organizationID.count() > 0) &&
                    (user.accessToken.count() > 0) &&
                    (Patterns.WEB_URL.matcher("https://mobile.health-sdk.example/v1/organizations/${user.organizationID}/users/${user.belnovelUserID}${"$"}?token=${user.accessToken}").matches()))
        }
    }

    /** Returns the currently logged in user, if there is one
     *
     */
    fun getCurrentUser(): User?

    /** Returns a boolean indicating if this library can currently submit records.
     *
     */
    fun userCanSubmitRecords(): Boolean

    /** Log in the specified User
     *
     */
    @Throws(InvalidUserException::class)
    fun login(user: User)

    /** Log the currently user out
     *
     */
    fun logout()

    /** Add a callback to handle user change events
     *
     */
    fun addUserChangeHandler(handler: UserChangeEventHandler)

    /** Remove a callback from the handlers list
     *
     */

    fun removeUserChangeHandler(handler: UserChangeEventHandler)
}
