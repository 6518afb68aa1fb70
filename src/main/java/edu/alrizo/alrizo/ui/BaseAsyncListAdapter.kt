/*
 * Base RecyclerView adapter whose list lives in an AsyncListDiffer. The subclass supplies the
 * differ's factory, and the differ is created lazily on first use. submitList, getItem and
 * getItemCount all go through that differ. Two inner holders cover special rows: a loading row
 * that binds nothing, and an error-or-empty row that hands binding to its cell.
 */
package edu.alrizo.alrizo.ui

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty

/**
 * Recycler view adapter class to support view holders bindings & DiffUtils
 * Every adapter that inherits the class should have a view holder class that inherits from BaseViewHolder,
 * which binds the related data as needed.
 */
abstract class BaseAsyncListAdapter<T>(
    private val context: Context,
    private val clickHandler: ((item: Any) -> Unit)? = null,
    private val actionHandler: ((item: Any, actionName: ViewHolderActionTag) -> Unit)? = null
) : RecyclerView.Adapter<BaseViewHolder<*>>() {

    /**
     * The returned factory is invoked once, the first time the differ is used, so everything it
     * needs must already be set up by then.
     */
    abstract fun getAsyncListDifferProvider(): () -> AsyncListDiffer<T>

    private val differ: AsyncListDiffer<T> by lazy {
        getAsyncListDifferProvider().invoke()
    }

    /**
     * Indexes the differ's current list directly, so a position outside it throws.
     */
    fun getItem(adapterPosition: Int): T = differ.currentList[adapterPosition]

    override fun getItemCount(): Int = differ.currentList.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Kept so other code can reach the attached list. Reading it before attachment throws,
        // because it is lateinit.
        this.recyclerView = recyclerView
    }

    lateinit var recyclerView: RecyclerView

    fun submitList(items: List<T>) {
        // Diffing finishes asynchronously, so getItemCount and getItem keep returning the old list
        // until it completes.
        differ.submitList(items)
    }

    inner class LoadingViewHolder(
        itemView: View
    ) : BaseViewHolder<Unit>(itemView) {
        override fun bind(item: Unit) {
        }
    }

    inner class ErrorOrEmptyViewHolder(itemView: View) :
        BaseViewHolder<CellErrorOrEmpty>(itemView, false) {
        override fun bind(item: CellErrorOrEmpty) {
            // A null clickHandler becomes a no-op lambda. itemCount is the adapter's total row
            // count, not a per-cell value.
            item.bindView(
                itemView,
                clickHandler ?: {},
                itemCount
            )
        }
    }
}
