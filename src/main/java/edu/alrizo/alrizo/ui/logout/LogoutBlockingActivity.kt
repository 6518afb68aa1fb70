package edu.alrizo.alrizo.ui.logout

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat

import dagger.hilt.android.AndroidEntryPoint

import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.utility.logoutHelper.LogoutHelper

import javax.inject.Inject

/**
 * Covers the app while the portal library signs out, so nothing can be used half signed out. It
 * closes when the library says its logout UI may be dismissed (the "LOGOUT_FINISH_ACTIVITY"
 * broadcast), or on resume when the logout has already completed; back does nothing meanwhile.
 */
@AndroidEntryPoint
class LogoutBlockingActivity : Hilt_LogoutBlockingActivity() {

    @Inject
    lateinit var logoutHelper: LogoutHelper

    private val finishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ContextCompat.registerReceiver(this, finishReceiver, IntentFilter("LOGOUT_FINISH_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
            }
        })
        setContent {
            MayoTheme {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (logoutHelper.isLogoutComplete) {
            finish()
        }
    }

    override fun onDestroy() {
        unregisterReceiver(finishReceiver)
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): Intent = Intent(context, LogoutBlockingActivity::class.java)
    }
}
