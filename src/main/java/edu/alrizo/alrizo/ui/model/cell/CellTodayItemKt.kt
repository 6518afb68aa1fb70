@file:JvmName("CellTodayItemKt")

package edu.alrizo.alrizo.ui.model.cell

import edu.alrizo.alrizo.model.daily.Category
import edu.alrizo.alrizo.model.daily.PackageItem

/**
 * Builds a minimal [PackageItem] carrying just the id, name and category id
 * of this [CellTodayItem].
 */
fun CellTodayItem.toOldPackageItem(): PackageItem = PackageItem().apply {
    id = this@toOldPackageItem.id
    // Only the first entry of title.strings becomes the name; with no entries the name is null.
    name = this@toOldPackageItem.title.strings.firstOrNull()?.toString()
    category = Category().apply {
        // The Category holds only the id, so other category fields stay at their defaults.
        id = this@toOldPackageItem.categoryId
    }
}
