/*
 * Renders the live account switcher by feeding the view model's menu into ProxyScreenComposable
 * and sending each tapped option back to the model.
 */
package edu.alrizo.alrizo.ui.account.switchAccount

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.livedata.observeAsState

internal class SwitchAccountScreenContent(private val model: SwitchAccountViewModel) :
    @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // observeAsState starts with an empty list, so the menu stays empty until the LiveData
        // delivers a value. Later values trigger recomposition.
        val menu =
            readMenuOptions(model.switchAccountMenu.observeAsState(initial = listOf()))
        ProxyScreenComposable(menu, { menuOption ->
            onMenuOptionClicked(model, menuOption)
        })
    }

    private fun onMenuOptionClicked(model: SwitchAccountViewModel, menuOption: SwitchAccountMenuOption) {
        model.onClick(menuOption)
    }

    private fun readMenuOptions(option: State<List<SwitchAccountMenuOption>>): List<SwitchAccountMenuOption> {
        return option.value
    }
}
