/*
 * Holds everything one pairing instruction screen shows or uses: its strings, image URL,
 * instruction text, connection timeout, continue callback and optional banner.
 */
package edu.alrizo.alrizo.ui.connecteddevices.pair

import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.connecteddevices.util.topBanner.BannerProps
import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * pairingStatus and showBanner are var, and like every constructor property of a data class they
 * are part of equals and hashCode.
 */
data class PairingInstructionData(
    val id: Int,
    var pairingStatus: PairingStatus = PairingStatus.NOT_STARTED,
    val title: VarArgResourceString = VarArgResourceString(R.string.empty),
    val model: VarArgResourceString,
    val imgUrl: String?,
    val instructionLabel: VarArgResourceString,
    val pairingInstruction: String,
    val connectionTimeoutInterval: Int,
    val onContinuePress: () -> Unit,
    val buttonTitle: VarArgResourceString,
    var showBanner: Boolean = false,
    val bannerProps: BannerProps?)
