/*
 * Creates SignUpViewModel for ViewModelProvider, passing in the stored Application. Any other
 * requested class throws IllegalArgumentException, so the unchecked cast is reached only for
 * SignUpViewModel.
 */
package edu.alrizo.alrizo.ui.signup

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SignUpViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return if (modelClass.isAssignableFrom(SignUpViewModel::class.java)) {
            SignUpViewModel(application) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
