@file:JvmName("OrgResolutionUtilKt")

package com.brivitra.patientengagement.core.utilities

/**
 * Attempts to find exact then affiliate matching orgs for the given organization id and key, returning a FindOrgResult
 * object that contains an exact match if found, an affiliate match if an exact match cannot be found, or no match if
 * neither an exact match or affiliate match can be found.
 *
 * @param orgId ID of the organization to find exact then affiliate matches for.
 * @param orgIdTransform Function to apply to each element within the list to return the org ID.
 * @param orgKey Optional key compared with each element's website name to identify the exact match.
 * @param websiteNameTransform Function to apply to each element within the list to return the org website name.
 *
 * @return an Exact or Affiliate result if a match is found within the list, NotFound if neither can be found
 */
fun <Element> List<Element>.findOrg(
    orgId: String,
    orgIdTransform: (Element) -> String,
    orgKey: String? = null,
    websiteNameTransform: (Element) -> String? = { null }
): FindOrgResult<Element> {
    // An exact match found through an affiliate ID is held rather than returned, so a later
    // element with the exact ID can still return first.
    var affiliate: FindOrgResult.Affiliate<Element>? = null
    var exact: FindOrgResult.Exact<Element>? = null
    this.forEachIndexed { idx, element ->
        val currOrgId = orgIdTransform(element)
        val currOrgWebsiteName = websiteNameTransform(element)

        // IDs are compared case-insensitively.
        if (currOrgId.equals(orgId, true)) {
            // Without a key, the first element with a matching ID wins immediately.
            if (orgKey == null) {
                return FindOrgResult.Exact(idx, element)
            }

            // With a key given, the exact ID only counts as exact if the website name matches the key too.
            if (orgKey.equals(currOrgWebsiteName, true)) {
                return FindOrgResult.Exact(idx, element)
            }

            // Otherwise fall back to an affiliate, preferring one whose ID has no dash (-).
            if (affiliate == null || !currOrgId.contains("-")) {
                affiliate = FindOrgResult.Affiliate(idx, element)
            }
        } else if (StringUtils.areAffiliates(currOrgId, orgId)) {
            // A matching website name promotes only the first affiliate-ID element to exact.
            if (exact == null && orgKey != null && orgKey.equals(currOrgWebsiteName, true)) {
                exact = FindOrgResult.Exact(idx, element)
            }
            if (affiliate == null || !currOrgId.contains("-")) {
                affiliate = FindOrgResult.Affiliate(idx, element)
            }
        }
    }

    // An exact match found through an affiliate ID beats any affiliate.
    return exact
        ?: affiliate
        ?: FindOrgResult.NotFound()
}
