/*
 * Holds the scanner screen's texts and result key read from its arguments bundle, and exposes each
 * scanned value through LiveData.
 */
package edu.alrizo.alrizo.ui.qrScanner

import android.app.Application
import android.os.Bundle

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.ui.BasePatientViewModel

@StabilityInferred(parameters = 0)
class ScannerViewModel(
        application: Application,
        identity: Identity?,
        patient: Patient?
) : BasePatientViewModel(application, identity, patient) {

    var payload: String? = null


    /**
     * Written only through setData; scanResult is the read-only view that observers use.
     */
    private val mutableScanResult: MutableLiveData<String> = MutableLiveData()
    val scanResult: LiveData<String> = mutableScanResult

    var scanId = ""
    var scannerTitle: String = ""
    var scannerBody: String = ""

    fun onCreate(extras: Bundle?) {
        loadFromBundle(extras)
    }

    /**
     * A null bundle leaves scanId, title and body at their empty defaults.
     */
    fun loadFromBundle(bundle: Bundle?){
        bundle?.let {
            scanId = bundle.getString("QR_SCANNER_SCANID", null)
            scannerTitle = bundle.getString("QR_SCANNER_TITLE", null)
            scannerBody = bundle.getString("QR_SCANNER_BODY", null)
        }
    }

    /**
     * Assigns the LiveData value directly, so callers must be on the main thread.
     */
    fun setData(scanned : String){
        mutableScanResult.value = scanned
    }

}
