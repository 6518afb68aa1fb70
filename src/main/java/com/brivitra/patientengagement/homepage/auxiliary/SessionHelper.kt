/*
 * Reads the session held by ContextProvider to supply the current organization's theme, a branded
 * color for a numbered person slot, and a UserContext for the first listed user. getPersonColor
 * goes through getTheme, so it needs a loaded context and organization. getCurrentUserContext
 * instead returns null when either is missing.
 */
package com.brivitra.patientengagement.homepage.auxiliary

import android.content.Context
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.IPEUser
import com.brivitra.patientengagement.core.session.UserContext

/**
 * Object which holds logic for commonly-needed logic from the session context.
 */
object SessionHelper {
    /**
     * Finds the current theme to use for this organization.
     */
    @JvmStatic
    fun getTheme(): IPETheme {
        // The !! operators throw NullPointerException when no context or no organization is set.
        return ContextProvider.get().context!!.organization!!.theme
    }

    /**
     * Gets the correct person color for the user's theme.
     */
    @JvmStatic
    fun getPersonColor(index: Int, context: Context): Int {
        // Indexes 1 through 7 pick the matching person color, and any other value, such as 0 or 8,
        // falls back to the tint color.
        return when (index) {
            1 -> SessionHelper.getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_1)
            2 -> SessionHelper.getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_2)
            3 -> SessionHelper.getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_3)
            4 -> SessionHelper.getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_4)
            5 -> SessionHelper.getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_5)
            6 -> SessionHelper.getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_6)
            7 -> SessionHelper.getTheme().getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_7)
            else -> SessionHelper.getTheme().getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR)
        }
    }

    /**
     * Gets the current user context or null if there isn't a user.
     */
    @JvmStatic
    fun getCurrentUserContext(): UserContext? {
        val organization: IPEOrganization? = ContextProvider.get().context?.organization
        // Only the first user is used, and an empty or null user list yields null.
        val currentUser: IPEUser? = ContextProvider.get().context?.users?.firstOrNull()
        var userContext: UserContext? = null
        // If the organization or the user is missing, getContext is never called.
        if (organization != null && currentUser != null) {
            userContext = ContextProvider.get().getContext(organization, currentUser)
        }
        return userContext
    }
}
