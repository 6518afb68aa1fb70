/*
 * Holds the state and fixed text for a device reading-instruction screen, where mutable status,
 * banner and result fields sit beside unchanging labels and two click callbacks.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read

import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.connecteddevices.util.topBanner.BannerProps
import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * A new instance starts as NOT_STARTED with no banner, result or INR data. The vars change as a
 * reading proceeds. Both callbacks receive the whole instance, so a handler can read or update its
 * current state.
 */
data class ReadingInstructionData(
    var readingStatus: ReadingStatus = ReadingStatus.NOT_STARTED,
    var bannerProps: BannerProps? = null,
    var showBanner: Boolean = false,
    var readingResult: ReadingResult? = null,
    var inrReadingData: INRReadingInstruction? = null,
    val title: VarArgResourceString = VarArgResourceString(R.string.empty),
    val model: VarArgResourceString,
    val imgUrl: String?,
    val instructionLabel: VarArgResourceString,
    val readingInstruction: String,
    val noReadingMsg: String,
    val readingErrorMsg: String,
    val retakeReadingBtn: String,
    val yourDeviceBtn: String,
    val continueButtonLabel: VarArgResourceString,
    val onTakeReading: (ReadingInstructionData) -> Unit,
    val onYourDeviceClicked: (ReadingInstructionData) -> Unit
)
