package edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The INR meter's texts in the connected devices content: the reading instructions, step by step,
 * and the QR key scanner's title and body.
 */
@Parcelize
data class Inr(
    val readingInstructions: String,
    val readingInstructionsA: String,
    val readingInstructionsB: String,
    val readingInstructionsC: String,
    val readingInstructionsD: String,
    val readingInstructionsE: String,
    val scanQrTitle: String,
    val scanQrBody: String
) : Parcelable
