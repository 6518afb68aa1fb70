package edu.alrizo.alrizo.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty

/**
 * @param diffUtilCallback DiffUtil.ItemCallback for assigning proper diffing to recyclerview
 * @param onItemClicked lambda function executed upon item being clicked, ignored for ErrorOrEmpty item
 */
abstract class BasePagedListAdapter<T : Any, U : BaseViewHolder<*>>(
    private val context: Context,
    diffUtilCallback: DiffUtil.ItemCallback<T>,
    private val onItemClicked: ((item: Any) -> Unit)?
) : PagingDataAdapter<T, U>(diffUtilCallback) {

    /**
     * Set only in onAttachedToRecyclerView, so reading it before the adapter is attached throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recyclerView: RecyclerView

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        this.recyclerView = recyclerView
    }

    /**
     * This is a paging loading state adapter that will display when paging data is loading or error-ed
     *
     * @param onRetry function that is executed upon clicking the retry button
     */
    class BasePagedLoadStateAdapter(private val onRetry: ((Any) -> Unit)? = null) :
        LoadStateAdapter<BasePagedLoadStateAdapter.LazyLoadViewHolder>() {

        /**
         * Inner so that bind can hand the enclosing adapter, and with it onRetry, to onRetryClick.
         */
        inner class LazyLoadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Executed upon clicking the retry button
             */
            fun onRetryClick(adapter: BasePagedLoadStateAdapter, view: View) {
                adapter.onRetry?.invoke(CellErrorOrEmpty.Action.RETRY)
            }

            /**
             * Updates view to display the proper state (loading or retry button)
             */
            fun bind(loadState: LoadState) {
                val progressBar =
                    itemView.findViewById<ProgressBar>(R.id.cell_paged_list_loading_state_progress_bar)
                val retryButton =
                    itemView.findViewById<Button>(R.id.cell_paged_list_loading_state_retry_button)

                // Only Error and Loading change the views; a NotLoading state leaves whatever
                // visibility the holder had from its last bind.
                if (loadState is LoadState.Error) {
                    progressBar.visibility = View.GONE
                    retryButton.visibility = View.VISIBLE

                    // The listener is set again on every error bind because view holders are
                    // recycled; it reports RETRY through onRetry, which does nothing when onRetry
                    // is null.
                    retryButton.setOnClickListener { view -> onRetryClick(this@BasePagedLoadStateAdapter, view) }
                } else if (loadState is LoadState.Loading) {
                    progressBar.visibility = View.VISIBLE
                    retryButton.visibility = View.GONE
                }
            }
        }

        /**
         * LoadStateAdapter only shows this item while the append state is Loading or Error, so
         * bind sees those two states.
         */
        override fun onBindViewHolder(holder: LazyLoadViewHolder, loadState: LoadState) {
            holder.bind(loadState)
        }

        override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): LazyLoadViewHolder {
            // Inflated with attachToRoot false because RecyclerView adds the view to the parent
            // itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_patient_lazy_loading, parent, false)
            return LazyLoadViewHolder(view)
        }
    }

    /**
     * Holder for the error or empty cell; it takes its own onClick instead of the adapter's
     * onItemClicked.
     */
    inner class ErrorOrEmpty(itemView: View, private val onClick: (action: Any) -> Unit) :
        BaseViewHolder<CellErrorOrEmpty>(itemView, false) {
        override fun bind(item: CellErrorOrEmpty) {
            // Passes the adapter's current itemCount, an inner-class access to the enclosing
            // adapter, so the cell can tell an empty list from an error.
            item.bindView(itemView, onClick, itemCount)
        }
    }
}
