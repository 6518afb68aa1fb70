/*
 * Wraps the search bar's placeholder text, its search icon and the preferences menu item label as
 * composable instances. Each is built once and returned by its own getter.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Contribution to ComposableSingletons$OrgSelectionHeaderViewKt
object OrgSelectionHeaderViewSingletons {
    /**
     * Function2 means no receiver, only a Composer and an Int. The preferences menu lambda further
     * down adds a RowScope receiver, so it is a Function3.
     */
    @JvmField
    var searchBarPlaceholderLambda: Function2<Composer, Int, Any?> = composableLambdaInstance(
        1613597160,
        false,
        SearchBarPlaceholderLambda
    )

    @JvmField
    var searchIconLambda: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-1447305849, false, SearchIconLambda)

    @JvmField
    var preferencesMenuLambda: Function3<RowScope, Composer, Int, Any?> =
        composableLambdaInstance(-10556199, false, PreferencesMenuItemLambda)

    fun getSearchBarPlaceholder(): Function2<Composer, Int, Any?> = searchBarPlaceholderLambda

    fun getSearchIcon(): Function2<Composer, Int, Any?> = searchIconLambda

    fun getPreferencesMenu(): Function3<RowScope, Composer, Int, Any?> = preferencesMenuLambda
}
