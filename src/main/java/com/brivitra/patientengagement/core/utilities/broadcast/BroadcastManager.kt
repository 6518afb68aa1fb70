package com.brivitra.patientengagement.core.utilities.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.core.content.ContextCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import kotlin.jvm.JvmStatic

/**
 * Manager for sending/receiving broadcasts.
 */
object BroadcastManager {

    /**
     * Log cat tag.
     */
    private const val logCatTag = "MyChartBroadcastManager"

    /**
     * Map of receivers to their corresponding debug receivers, if applicable.
     */
    @get:Synchronized
    private val debugReceiverMap by lazy {
        // Keys are the caller's receivers and values are their logging wrappers; entries are
        // removed only by unregisterReceiver, so a receiver that is never unregistered stays in
        // the map.
        mutableMapOf<BroadcastReceiver, BroadcastReceiver>()
    }

    /**
     * Registers a broadcast receiver for a particular action.
     *
     * @param receiver
     *      The new receiver
     * @param action
     *      The action it receives.
     */
    @JvmStatic
    fun registerLocalReceiver(
        context: Context,
        receiver: BroadcastReceiver,
        action: String
    ): Intent? {
        // This overload builds a single-action filter and delegates to the filter overload.
        return registerLocalReceiver(
            context = context,
            receiver = receiver,
            intentFilterOf(action)
        )
    }

    /**
     * Registers a broadcast receiver for a collection of actions.
     *
     * @param receiver
     *      The new receiver
     * @param filter
     *      The new filter of actions that it should receive.
     */
    @JvmStatic
    fun registerLocalReceiver(
        context: Context,
        receiver: BroadcastReceiver,
        filter: IntentFilter
    ) = ContextCompat.registerReceiver(
        context,
        if (getDebugMode()) receiver.getOrCreateDebugReceiver() else receiver,
        filter,
        ContextCompat.RECEIVER_NOT_EXPORTED
    )

    /**
     * Sends the given intent to all receivers registered for the corresponding action.
     *
     * @param intent
     *      The local broadcast to send
     */
    @JvmStatic
    fun sendLocalBroadcast(
        context: Context,
        intent: Intent
    ) {
        // Restricting delivery to this app's own package, together with RECEIVER_NOT_EXPORTED on
        // registration, keeps these broadcasts inside the app.
        intent.setPackage(context.applicationContext.packageName)
        context.sendBroadcast(intent)

        // Debug mode is looked up again on every send, so a mode change affects later sends
        // immediately.
        if (getDebugMode()) {
            onDebugModeBroadcastSent(intent = intent)
        }
    }

    /**
     * Sends a local broadcast with the given [action].
     *
     * @param action The action for the broadcast.
     */
    @JvmStatic
    fun sendLocalBroadcast(context: Context, action: String) {
        sendLocalBroadcast(context, Intent(action))
    }

    /**
     * Sends the given [intent] as an [ordered broadcast][Context.sendOrderedBroadcast]. This
     * method is like [sendLocalBroadcast]; the given [intent] will be only be received by the
     * [receiver][Context.registerReceiver] objects registered in the [context]'s package.
     *
     * @param intent The intent to broadcast.
     * @param receiverPermission An optional permission string that broadcast receivers must hold in
     * order for the given [intent] to be sent to them.
     */
    @JvmStatic
    fun sendLocalOrderedBroadcast(
        context: Context,
        intent: Intent,
        receiverPermission: String? = null
    ) {
        // As with sendLocalBroadcast, delivery is limited to the app's own package.
        intent.setPackage(context.applicationContext.packageName)
        context.sendOrderedBroadcast(intent, receiverPermission)

        if (getDebugMode()) {
            onDebugModeBroadcastSent(intent = intent)
        }
    }

    /**
     * Sends a local ordered broadcast with the given [action].
     *
     * @param action The action for the broadcast.
     */
    @JvmStatic
    fun sendLocalOrderedBroadcast(
        context: Context,
        action: String,
        receiverPermission: String? = null
    ) {
        sendLocalOrderedBroadcast(
            context = context,
            Intent(action),
            receiverPermission = receiverPermission
        )
    }

    /**
     * Unregister the given broadcast [receiver].
     *
     * Note: In production (non-debug mode), [IllegalArgumentException]s from
     * [Context.unregisterReceiver] are caught and logged. In debug mode, they are rethrown.
     *
     * @param receiver The [BroadcastReceiver] to unregister.
     */
    @JvmStatic
    fun unregisterReceiver(context: Context, receiver: BroadcastReceiver?) {
        // A receiver registered in debug mode was registered through its wrapper, so the wrapper
        // must be the one unregistered. A null receiver returns quietly.
        val receiverToUnregister = receiver.getAndPopDebugReceiverOrDefault()
            ?: return

        runCatching {
            context.unregisterReceiver(receiverToUnregister)
        }.onFailure { throwable ->
            when (throwable) {
                is IllegalArgumentException -> {
                    val stackTrace = Log.getStackTraceString(throwable)
                    Log.e(
                        logCatTag,
                        "Caught exception while unregistering $receiver:\n" +
                                stackTrace
                    )

                    if (getDebugMode()) {
                        // Internal builds surface a failed unregister, such as a double
                        // unregister, instead of only logging it; any other exception type is
                        // always rethrown.
                        throw throwable
                    }
                }
                else -> {
                    throw throwable
                }
            }
        }
    }

    /**
     * Gets the debug receiver associated with this receiver if it already exists, and then removes
     * it from the map. Otherwise, the returned receiver is `this`.
     *
     * @return The debug receiver that wraps this receiver if one exists, this otherwise.
     */
    private fun BroadcastReceiver?.getAndPopDebugReceiverOrDefault(): BroadcastReceiver? {
        // A receiver with no entry is returned as is, which covers receivers registered outside
        // debug mode.
        val debugReceiver = debugReceiverMap[this] ?: return this
        debugReceiverMap.remove(this)
        return debugReceiver
    }

    /**
     * Method to check if application is in debug mode.
     */
    private fun getDebugMode(): Boolean {
        // A missing application API counts as non-debug.
        val api = ComponentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        return api != null && api.isInternalBuild
    }

    /**
     * Gets or creates (and saves) a debug receiver for [this] receiver.
     * The [getDebugMode] method must return `true` when this function is called.
     */
    private fun BroadcastReceiver.getOrCreateDebugReceiver(): BroadcastReceiver {
        // Reusing one wrapper per receiver means a second registration reuses the same wrapper, so
        // a single unregister can find it.
        return debugReceiverMap.getOrPut(this) {
            val receiver = this
            object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // The receipt is logged before the real receiver runs, so it is recorded even
                    // if onReceive throws.
                    onDebugModeBroadcastReceived(receiver = receiver, intent = intent)
                    receiver.onReceive(context, intent)
                }
            }
        }
    }

    /**
     * Prints a log of debug information for a [BroadcastReceiver] that has received an [intent].
     *
     * @param receiver The receiver.
     * @param intent The intent.
     */
    private fun onDebugModeBroadcastReceived(receiver: BroadcastReceiver, intent: Intent?) {
        val message = """
            RECEIVED broadcast
                RECEIVER: $receiver
                INTENT: $intent
                ACTION: ${intent.unwrapAction()}
        """.trimIndent()
        Log.i(logCatTag, message)
    }

    /**
     * Prints a log of debug information for message that has been sent in debug mode.
     *
     * @param intent The intent that has been sent.
     */
    private fun onDebugModeBroadcastSent(intent: Intent) {
        val message = """
            SENT broadcast
                INTENT: $intent
                ACTION: ${intent.unwrapAction()}
        """.trimIndent()
        Log.i(logCatTag, message)
    }
}
