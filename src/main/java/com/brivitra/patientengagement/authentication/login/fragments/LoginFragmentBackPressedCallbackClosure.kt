/*
 * Back-press callback created disabled, whose handler does nothing when invoked.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import androidx.activity.OnBackPressedCallback

class LoginFragmentBackPressedCallbackClosure: OnBackPressedCallback(false) { override fun handleOnBackPressed() {} }
