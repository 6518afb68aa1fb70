/*
 * Holds what a data-state view shows: an optional image and texts, plus an action id and an
 * optional callback that takes an action id.
 */
package edu.alrizo.alrizo.ui

import androidx.annotation.DrawableRes
import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * As a data class, equality compares every field, including the userAction lambda.
 */
data class DataStateModel(
    var actionId: Int = 0,
    @DrawableRes
    var imageResourceId: Int? = null,
    var titleText: VarArgResourceString? = null,
    var subTitleText: VarArgResourceString? = null,
    var messageText: VarArgResourceString? = null,
    var actionText: VarArgResourceString? = null,
    var userAction: ((actionId: Int) -> Unit)? = null
)
