package edu.alrizo.alrizo.ui.home.viewholder

import androidx.compose.ui.platform.ComposeView
import edu.alrizo.alrizo.ui.BaseViewHolder

/**
 * A list row drawn by Compose: the holder's view is a ComposeView, and bind sets its content for
 * the item (in BaseViewHolder's bind with a click handler), with the click handler the row's
 * taps go to.
 */
abstract class BaseComposableViewHolder<T>(
    composeView: ComposeView,
    isDecorated: Boolean = false,
    onClickWithTag: (Any, ViewHolderActionTag?) -> Unit,
) : BaseViewHolder<T>(composeView, isDecorated, { item, tag -> item?.let { onClickWithTag(it, tag) } })
