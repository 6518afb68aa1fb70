/*
 * Runs the conversation web view in DETAILS mode and keeps the optional message type in the args
 * bundle. The constructor stores the type, and setArgs restores it. The type decides whether the
 * H2G context launches locally. MessageType is parcelled as its int code.
 */
package com.brivitra.patientengagement.messaging

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.brivitra.patientengagement.core.compat.getParcelableCompat

/**
 * Conversation web fragment manager for the details mode, keeping track of the message type shown.
 */
class OutpatientConversationDetailsWebFragmentManager : OutpatientConversationWebViewFragmentManager {
    /**
     * Null when built with the no-argument constructor.
     */
    private var messageType: MessageType?
        private set

    constructor() : this(null)
    constructor(messageType: MessageType?) : super(MessagingMode.DETAILS) {
        this.messageType = messageType
        // Written to args so the type survives when the manager is rebuilt from a bundle.
        args.putParcelable(messageTypeKey, this.messageType)
    }

    /**
     * Replaces the parent's check on the external flag: a null type or LEGACY_MESSAGE gives false.
     */
    override fun launchesH2GContextLocally(): Boolean {
        return messageType == MessageType.CONVERSATION
    }

    override fun setArgs(args: Bundle?) {
        super.setArgs(args)
        (args?.getParcelableCompat(messageTypeKey, MessageType::class.java))?.also {
            messageType = it
        }
    }

    enum class MessageType(val code: Int) : Parcelable {
        CONVERSATION(0),
        LEGACY_MESSAGE(1);

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(code)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<MessageType> {
                override fun createFromParcel(source: Parcel): MessageType {
                    val intValue = source.readInt()
                    // An int that matches no code, for example 2, makes first throw
                    // NoSuchElementException.
                    return entries
                            .first { it.code == intValue }
                }

                override fun newArray(size: Int): Array<out MessageType?> {
                    return arrayOfNulls(size)
                }

            }
        }
    }

    companion object {
        private const val messageTypeKey = "KEY_MESSAGE_TYPE"
    }


}
