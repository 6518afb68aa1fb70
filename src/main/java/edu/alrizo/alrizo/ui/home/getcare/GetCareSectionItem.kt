package edu.alrizo.alrizo.ui.home.getcare

/**
 * The home screen's get-care section, its options in order.
 */
data class GetCareSectionItem(
    val list: List<GetCareItem>
)
