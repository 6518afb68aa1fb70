/*
 * Mutable wrapper giving one SearchTerm its own row model.
 */
package edu.alrizo.alrizo.ui.model.cell

import edu.alrizo.alrizo.data.model.SearchTerm

data class CellSearchTerm(
        var searchTerm: SearchTerm) {
}
