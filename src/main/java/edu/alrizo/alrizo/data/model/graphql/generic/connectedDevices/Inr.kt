package edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The INR meter's texts in the connected devices content: the reading instructions step by step,
 * the QR key scanner's title and body, and the primer, encryption-key and pairing screens with the
 * meter's menu entries they name.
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
    val scanQrBody: String,
    val backButton: String,
    val continueButton: String,
    val encKeyStepA: String,
    val encKeyStepB: String,
    val encKeyStepC: String,
    val encKeyStepD: String,
    val encryptionKeyBody: String,
    val encryptionKeyTitle: String,
    val getStartedButton: String,
    val listAbout: String,
    val listBeeperVolume: String,
    val listBluetooth: String,
    val listButtonClick: String,
    val listClearMemory: String,
    val listDataTransfer: String,
    val listDisplayBrightness: String,
    val listDisplayTest: String,
    val listFirmwareUpdate: String,
    val listMeterLog: String,
    val listMyResults: String,
    val listNone: String,
    val listOther: String,
    val listReminders: String,
    val listSetTargets: String,
    val listSettings: String,
    val listTest: String,
    val listUsb: String,
    val pairingBody: String,
    val pairingStepB: String,
    val pairingStepC: String,
    val pairingStepD: String,
    val pairingTitle: String,
    val paringStepA: String,
    val save: String,
    val selectionButtons: String,
    val startPageBody: String,
    val startPageTitle: String,
    val step1Of2: String,
    val step2Of2: String,
    val upAndDownButtons: String
) : Parcelable
