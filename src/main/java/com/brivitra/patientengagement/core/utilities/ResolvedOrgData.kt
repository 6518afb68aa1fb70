package com.brivitra.patientengagement.core.utilities

/**
 * A class to hold basic information of an Org Context resolved element from a list of elements for an environment.
 * Some of the values here will represent what index to use when looking for this element in the context.
 *
 * @property resolvedElement The resolved element from the list of elements for a particular environment.
 * @property index This is the index at which the resolved element will appear in the context's os_ and live_ lists of
 * this element.
 * @property source The context tyep of where the element was found from.  Example: If os_organization_context_id is
 * used for this element, the type would be OS.
 */
data class ResolvedOrgData<Element>(
    val resolvedElement: Element,
    val index: Int,
    val source: OrgSource
)
