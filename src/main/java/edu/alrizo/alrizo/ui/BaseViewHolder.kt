package edu.alrizo.alrizo.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag

/**
 * isDecorated is a var so a decorator can change it after the holder is created.
 */
abstract class BaseViewHolder<T>(
    itemView: View,
    //used to keep track of decoration for decorateditemDecorator,
    var isDecorated: Boolean = false,
    //optional callback lambda that takes the viewHolder item and an action tag
    //used to mitigate redundant adapters' calls to their ViewHolders
    protected val actionHandler: ((viewHolderItem: Any?, action: ViewHolderActionTag) -> Unit)? = null
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Bind whatever data you need by casting it to the type T of your view holder
     */
    open fun bind(html: T) {}

    /**
     * Bind whatever data you need by casting it to the type T of your view holder
     */
    open fun bind(html: T, action: ((viewHolderItem: Any?, action: ViewHolderActionTag) -> Unit)?) {}
}
