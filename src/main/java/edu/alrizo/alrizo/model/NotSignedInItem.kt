/*
 * A plain class, not a data class, so instances compare by identity; action is optional.
 */
package edu.alrizo.alrizo.model

class NotSignedInItem(val title: Int, val description: Int, val buttonOneTitle: Int, val buttonTwoTitle: Int, var action: Action? = null) {

    enum class Action {
        SIGN_IN,
        SIGN_UP
    }

}
