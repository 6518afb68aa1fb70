package edu.alrizo.alrizo.utility

/**
 * Pairs a permission request code with the permission names to ask for.
 */
class AppPermissionsRequest(
    val requestCode: Int,
    val permissions: List<String>
)
