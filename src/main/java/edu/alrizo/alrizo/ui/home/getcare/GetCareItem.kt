package edu.alrizo.alrizo.ui.home.getcare

/**
 * One way to get care offered on the home screen: an authorized appointments feature and the path
 * it opens.
 */
data class GetCareItem(
    val title: String,
    val description: String,
    val path: String?,
    val sequenceId: Int = 0,
)
