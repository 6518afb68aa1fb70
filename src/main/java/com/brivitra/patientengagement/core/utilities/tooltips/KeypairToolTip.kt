/*
 * Shows, inside a debug tooltip, the public key stored in the Android Keystore under a fixed
 * alias, and offers a button that deletes that entry. KeypairToolTip hands out one view per
 * context. Once its layout is set up, the view reads the key immediately, then re-reads it on a
 * main-looper handler until onDestroy removes the pending callback.
 */
package com.brivitra.patientengagement.core.utilities.tooltips

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import android.widget.Toast
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import java.security.KeyFactory
import java.security.KeyStore
import java.security.spec.X509EncodedKeySpec

class KeypairToolTip : ToolTipManager.ToolTip {
    private var toolTipView : KeypairToolTipView? = null

    override fun getToolView(context: Context): ToolTipManager.ToolTipView {
        if (toolTipView == null || toolTipView?.context != context) {
            toolTipView = KeypairToolTipView(context)
        }

        // The view is created per context and reused while the context stays the same.
        return toolTipView!!
    }

    class KeypairToolTipView(context: Context?) : ToolTipManager.ToolTipView(context) {
        private var _debugText : TextView? = null
        private var _clearKeystoreButton : TextView? = null

        /**
         * Reposts itself after each run, so the refresh continues until onDestroy removes it.
         * postDelayed counts milliseconds, so a PING_RATE of 15 means a repeat about every 15 ms.
         */
        private val _runnable = object: Runnable {
            override fun run() {
                updateStatus()
                if (_handler != null) {
                    _handler!!.postDelayed(this, PING_RATE.toLong())
                }
            }
        }

        private var _handler: Handler? = null

        init {
            setLayout(R.layout.wp_tool_tip_keypair)
        }

        @SuppressLint("SetTextI18n")
        private fun updateStatus() {
            val appAPI : IApplicationComponentAPI? = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            // The key is shown only for internal builds, or when no application API is registered.
            if (appAPI != null && !appAPI.isInternalBuild()) {
                _debugText?.text = "Not available"
                return
            }

            try {
                val keyStore = KeyStore.getInstance(KEYSTORE_TYPE)
                // AndroidKeyStore must be loaded, with a null parameter, before any entry can be
                // read.
                keyStore.load(null)

                // With no entry under the alias this returns null, and the following dereference
                // throws into the catch, which shows "Error: ..." instead.
                val cert = keyStore.getCertificate(KEYSTORE_SERVER_ENCRYPTED_KEY_ALIAS)
                val keyFactory = KeyFactory.getInstance("RSA")
                // Re-decodes the certificate's encoded key as RSA, so a non-RSA key also fails
                // into the catch.
                val keySpec = X509EncodedKeySpec(cert.publicKey.encoded)
                val pubKey = keyFactory.generatePublic(keySpec)
                _debugText?.text = pubKey.toString()
            } catch (e: Exception) {
                _debugText?.text = "Error: ${e.message}"
            }
        }

        override fun onDestroy() {
            super.onDestroy()
            _handler?.removeCallbacks(_runnable)
        }

        override fun onSetUpLayout() {
            // The text view must be bound before the first updateStatus call, or the result is
            // silently dropped.
            _debugText = findViewById(R.id.wp_debug_string)
            updateStatus()

            _handler = Handler(Looper.getMainLooper())
            _handler?.postDelayed(_runnable, PING_RATE.toLong())

            _clearKeystoreButton = findViewById(R.id.wp_debug_clear_button)
            _clearKeystoreButton?.setOnClickListener {
                try {
                    val keyStore = KeyStore.getInstance(KEYSTORE_TYPE)
                    keyStore.load(null)
                    // After deletion, the next refresh shows the error text, until a key is stored
                    // under the alias again.
                    keyStore.deleteEntry(KEYSTORE_SERVER_ENCRYPTED_KEY_ALIAS)
                    Toast.makeText(context, "Keypair cleared", Toast.LENGTH_SHORT).show()
                } catch (e : Exception) {
                    e.printStackTrace();
                }
            }
        }

        companion object {
            private const val PING_RATE = 15
        }
    }

    companion object {
        const val KEYSTORE_SERVER_ENCRYPTED_KEY_ALIAS = "MyChart_ServerEncryptedKey"
        private const val KEYSTORE_TYPE = "AndroidKeyStore"
    }
}
