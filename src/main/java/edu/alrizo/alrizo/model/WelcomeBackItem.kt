/*
 * Immutable greeting-card data in which only name may be null.
 */
package edu.alrizo.alrizo.model

data class WelcomeBackItem(
    val title: Int,
    val name: String?,
    val description: Int,
    val buttonOneTitle: Int
)
