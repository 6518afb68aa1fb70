package edu.alrizo.alrizo.ui

// Reference to BaseViewModel.dataStateUserAction bound to the given view model
internal class BaseViewModelClosure2(private val receiver: Any) : (Int) -> Unit {
    /**
     * Throws ClassCastException if the receiver is not a BaseViewModel.
     */
    override fun invoke(actionId: Int) {
        (receiver as BaseViewModel).dataStateUserAction(actionId)
    }
}
