/*
 * Holds one country choice for the location filter, with optional states.
 */
package epic.mychart.android.library.prelogin.organizationSelection.models

data class LocationOption(val country: String, val countryCode: String, val states: List<String>? = null,
                          var selectedState: String? = null)
