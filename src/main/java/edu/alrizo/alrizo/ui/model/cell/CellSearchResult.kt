/*
 * Immutable search result row holding a Spanned title plus nullable id, image URI, texts and
 * category.
 */
package edu.alrizo.alrizo.ui.model.cell

import android.text.Spanned
import edu.alrizo.alrizo.data.model.Category

data class CellSearchResult(
    val id: String?,
    val title: Spanned,
    val imageUri: String?,
    val description: String?,
    val definition: String?,
    val category: Category?
)
