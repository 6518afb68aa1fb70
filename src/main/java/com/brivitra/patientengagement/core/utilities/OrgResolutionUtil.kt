package com.brivitra.patientengagement.core.utilities

object OrgResolutionUtil {

    /**
     * Attempts to find exact then affiliate matching orgs for the given organization id and key within favorites and
     * phonebook data, returning the favorite based org if an exact match is found, phonebook based org if an exact
     * match is found, favorite based affiliate if an affiliate is found, or phonebook based affiliate if an affiliate
     * is found, returning null if a match cannot be found.
     *
     * @param orgId ID of the organization to find exact then affiliate matches for.
     * @param favoriteOrgs List of Element objects to iterate over to find matches within.
     * @param phonebookOrgs List of Element objects to iterate over to find matches within.
     * @param favoritesDisabled If `true`, a favorite affiliate is only used when the phonebook has no exact match;
     * if `false`, a favorite affiliate is used before searching the phonebook.
     * @param orgIdTransform Function to apply to each element within the favorites and phonebook lists to return the
     * org ID.
     * @param orgKey Optional key compared with each element's website name to identify the exact match.
     * @param websiteNameTransform Function to apply to each element within the favorites and phonebook lists to
     * return the website names.
     *
     * @return ResolvedOrgData object containing the favorite based org if an exact match is found, phonebook based org
     * if an exact match is found, favorite based affiliate if an affiliate is found, phonebook based affiliate if an
     * affiliate is found, and null if no match can be found.
     */
    @JvmStatic
    @JvmOverloads
    fun <Element> resolveOrg(
        orgId: String,
        favoriteOrgs: List<Element>,
        phonebookOrgs: List<Element>,
        favoritesDisabled: Boolean,
        orgIdTransform: (Element) -> String,
        orgKey: String? = null,
        websiteNameTransform: (Element) -> String? = { null }
    ): ResolvedOrgData<Element>? {
        val favoritesSearch = favoriteOrgs.findOrg(
            orgId = orgId,
            orgIdTransform = orgIdTransform,
            orgKey = orgKey,
            websiteNameTransform = websiteNameTransform
        )
        // Resolution order is favorite exact, phonebook exact, favorite affiliate, phonebook
        // affiliate. Disabling favorites only demotes a favorite affiliate behind a phonebook
        // exact match.
        if (favoritesSearch is FindOrgResult.Exact) {
            val resolvedOrgData = ResolvedOrgData(
                resolvedElement = favoritesSearch.result,
                index = favoritesSearch.index,
                source = OrgSource.FAVORITES
            )
            return resolvedOrgData
        } else if (!favoritesDisabled && favoritesSearch is FindOrgResult.Affiliate) {
            val resolvedOrgData = ResolvedOrgData(
                resolvedElement = favoritesSearch.result,
                index = favoritesSearch.index,
                source = OrgSource.FAVORITES
            )
            return resolvedOrgData
        }

        // The phonebook is searched only when the favorites gave no exact match and no early
        // affiliate return happened.
        val phonebookSearch = phonebookOrgs.findOrg(
            orgId = orgId,
            orgIdTransform = orgIdTransform,
            orgKey = orgKey,
            websiteNameTransform = websiteNameTransform
        )
        if (phonebookSearch is FindOrgResult.Exact) {
            val resolvedOrgData = ResolvedOrgData(
                resolvedElement = phonebookSearch.result,
                index = phonebookSearch.index,
                source = OrgSource.PHONEBOOK
            )
            return resolvedOrgData
        } else if (favoritesSearch is FindOrgResult.Affiliate) {
            val resolvedOrgData = ResolvedOrgData(
                resolvedElement = favoritesSearch.result,
                index = favoritesSearch.index,
                source = OrgSource.FAVORITES
            )
            return resolvedOrgData
        } else if (phonebookSearch is FindOrgResult.Affiliate) {
            val resolvedOrgData = ResolvedOrgData(
                resolvedElement = phonebookSearch.result,
                index = phonebookSearch.index,
                source = OrgSource.PHONEBOOK
            )
            return resolvedOrgData
        }

        // Null only when neither list has an exact or affiliate match.
        return null
    }
}
