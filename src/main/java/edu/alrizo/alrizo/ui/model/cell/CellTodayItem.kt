/*
 * Describes one daily item for a list cell and, from its type, picks the activity that shows its
 * full content. The type selects the activity; for ARTICLE, RECIPE and NEWS the display flag then
 * chooses between two screens. The choice is computed lazily, once per instance.
 */
package edu.alrizo.alrizo.ui.model.cell

import androidx.compose.runtime.internal.StabilityInferred

import edu.alrizo.alrizo.activity.today.TodayContentActivity
import edu.alrizo.alrizo.activity.today.TodayDefaultActivity
import edu.alrizo.alrizo.activity.today.TodayQuoteActivity
import edu.alrizo.alrizo.activity.today.TodayQuoteHtmlActivity
import edu.alrizo.alrizo.activity.today.TodayTextOverImageActivity
import edu.alrizo.alrizo.activity.today.TodayTipActivity
import edu.alrizo.alrizo.activity.today.TodayVideoActivity
import edu.alrizo.alrizo.ui.model.VarArgResourceString

import kotlin.reflect.KClass

@StabilityInferred(parameters = 0)
data class CellTodayItem(
    val type: Type,
    val packageIndex: Int,
    val id: String? = null,
    val categoryId: String? = null,
    val shouldUseNonDefaultDisplay: Boolean,
    val title: VarArgResourceString,
    val category: VarArgResourceString,
    val imageUrl: String?,
    val textColorId: Int,
    val formattedDate: String = ""
) {
    enum class Type {
        ARTICLE,
        RECIPE,
        NEWS,
        QUOTE,
        QUOTE_HTML,
        TIP,
        VIDEO,
        RECIPE_VIDEO,
        NEWS_VIDEO,
        /**
         * UNKNOWN has no branch of its own, so it falls to the else case and gets a null activity.
         */
        UNKNOWN
    }

    /**
     * The Activity class that renders the "full view" of this content item,
     * or null when the type has no content screen.
     */
    val contentActivityClass: KClass<out TodayContentActivity>? by lazy {
        // Example: a RECIPE with shouldUseNonDefaultDisplay true maps to
        // TodayTextOverImageActivity, and with false to TodayDefaultActivity.
        when (type) {
            Type.TIP -> TodayTipActivity::class
            Type.QUOTE -> TodayQuoteActivity::class
            Type.QUOTE_HTML -> TodayQuoteHtmlActivity::class
            // All three video types share one video screen, whatever the display flag.
            Type.VIDEO, Type.RECIPE_VIDEO, Type.NEWS_VIDEO -> TodayVideoActivity::class
            Type.ARTICLE, Type.RECIPE, Type.NEWS ->
                if (shouldUseNonDefaultDisplay) TodayTextOverImageActivity::class
                else TodayDefaultActivity::class
            else -> null
        }
    }
}
