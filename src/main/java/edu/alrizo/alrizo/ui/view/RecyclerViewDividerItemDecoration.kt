/*
 * Draws the divider drawable as a line under each attached row whose holder is a BaseViewHolder
 * with isDecorated set, spanning from the parent's left padding plus leftInset to its width minus
 * right padding and rightInset. It draws in onDrawOver, after the rows, and reserves no item
 * offsets.
 */
package edu.alrizo.alrizo.ui.view

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import edu.alrizo.alrizo.ui.BaseViewHolder

class RecyclerViewDividerItemDecoration(
    var divider: Drawable,
    private var leftInset: Int = 0,
    private var rightInset: Int = 0,
    private var includeLastDivider: Boolean = true
) : RecyclerView.ItemDecoration() {

    /**
     * A child whose holder is not a BaseViewHolder gets no divider.
     */
    private fun shouldDecorate(view: View, parent: RecyclerView): Boolean {
        val holder = parent.getChildViewHolder(view) as? BaseViewHolder<*>
        return holder?.isDecorated ?: false
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft + leftInset
        val right = parent.width - parent.paddingRight - rightInset

        val childCount = parent.childCount
        // This counts attached children, not adapter items: with 5 on screen and
        // includeLastDivider false, indices 0 to 3 are checked, and with none attached the range
        // is empty.
        val lastItemIndexToDraw = if (includeLastDivider) childCount else childCount - 1
        for (i in 0 until lastItemIndexToDraw) {
            val child = parent.getChildAt(i)

            if (shouldDecorate(child, parent)) {
                val params = (child.layoutParams as RecyclerView.LayoutParams)

                val top = child.bottom + params.bottomMargin
                val bottom = top + divider.intrinsicHeight

                divider.setBounds(left, top, right, bottom)
                divider.draw(c)
            }
        }
    }
}
