/*
 * Forwards each argument to AccountViewModel.onClick; a receiver of any other type throws
 * ClassCastException.
 */
package edu.alrizo.alrizo.ui.account

internal class AccountComposableAccountComposableClosure1x1x1(private val receiver: Any) : Function1<Any, Unit> {
    override operator fun invoke(accountMenuOption: Any) {
        (receiver as AccountViewModel).onClick(accountMenuOption)
    }
}
