/*
 * Shows a camera preview, scans barcodes of any format with the Play Services vision API, and
 * returns the first decoded value to the calling activity. onViewCreated creates the
 * ScannerViewModel from the fragment arguments, then ties the camera source to the surface view's
 * lifecycle and the detector to the view model. Detections are posted to the main thread into
 * setData, and the scanResult observer then sets the activity result and finishes it. The camera
 * stops on pause and is released on destroy.
 */
package edu.alrizo.alrizo.ui.qrScanner

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.compose.runtime.internal.StabilityInferred
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.alrizo.patient.R

import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.ui.BaseFragment

import java.io.IOException

@StabilityInferred(parameters = 0)
class QRScannerFragment: BaseFragment<ScannerViewModel>() {

    private lateinit var cameraSurfaceView: SurfaceView
    private lateinit var cameraSource: CameraSource
    private lateinit var barcodeDetector : BarcodeDetector

    private fun setupBarcodeScanner(){
        barcodeDetector = BarcodeDetector.Builder(requireContext()).setBarcodeFormats(Barcode.ALL_FORMATS).build()
        // The camera source feeds preview frames to the detector; 1024 by 768 is only a requested
        // size, and the camera may use the nearest size it supports.
        cameraSource = CameraSource.Builder(requireContext(), barcodeDetector)
            .setRequestedPreviewSize(1024, 768)
            .setAutoFocusEnabled(true)
            .build()
        // The preview follows the surface: the camera starts when the surface is created or
        // changes, and stops when it is destroyed.
        cameraSurfaceView.holder.addCallback(object : SurfaceHolder.Callback{
            @SuppressLint("MissingPermission")
            override fun surfaceCreated(holder: SurfaceHolder) {
                try {
                    cameraSource.start(holder)
                } catch (e: IOException){
                    e.printStackTrace()
                }
            }

            @SuppressLint("MissingPermission")
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                try {
                    cameraSource.start(holder)
                } catch (e: IOException){
                    e.printStackTrace()
                }
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                cameraSource.stop()
            }

        })

        barcodeDetector.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() {
                Toast.makeText(requireActivity().applicationContext,"Scanner has been closed", Toast.LENGTH_SHORT).show()
            }

            private fun deliverBarcode(fragment: QRScannerFragment, barcodes: SparseArray<Barcode>) {
                // Only the first entry's display value is delivered, even when a frame holds
                // several barcodes.
                fragment.viewModel.setData(barcodes.valueAt(0).displayValue)
            }

            override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                val barcodes = detections.detectedItems

                // Empty batches are ignored; others are posted to the view's queue because setData
                // assigns a LiveData value, which must happen on the main thread, and nothing is
                // delivered once the view is gone.
                if(barcodes.size() != 0){
                    view?.post {
                        deliverBarcode(this@QRScannerFragment, barcodes)
                    }
                }
            }
        })
    }

    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()
        viewModel.onCreate(arguments)
        // A scan result arriving here ends the screen through returnScanResult.
        viewModel.scanResult.observe(viewLifecycleOwner, Observer { scanResult -> returnScanResult(this, scanResult) })
        // Title and body come from the bundle read by onCreate just above, so these lines must
        // follow it.
        view?.findViewById<TextView>(R.id.scan_title)?.text = viewModel.scannerTitle
        view?.findViewById<TextView>(R.id.scan_body)?.text = viewModel.scannerBody
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        return layoutInflater.inflate(R.layout.fragment_qr_scanner, viewGroup, false)
    }

    /**
     * onDestroy may run without onViewCreated having run, in which case the lateinit cameraSource
     * is uninitialized and nothing is released.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::cameraSource.isInitialized) {
            cameraSource.stop()
            cameraSource.release()
        }
    }

    override fun onPause() {
        super.onPause()
        cameraSource.stop()
    }

    override fun onViewCreated(view: View, savedInstance: Bundle?){
        super.onViewCreated(view, savedInstance)
        activity?.findViewById<CoordinatorLayout>(R.id.frag_container)?.setBackgroundColor(Color.TRANSPARENT)
        // The view model is only created and connected when the activity's application is
        // available.
        activity?.application?.let { app ->
            val factory = ScannerViewModelFactory(app, currentIdentity, currentPatient)
            viewModel = ViewModelProvider(this, factory)[ScannerViewModel::class.java]
            connectAndObserveViewModel()
        }
        cameraSurfaceView = view.findViewById(R.id.cameraSurfaceView)
        // Stretches the preview vertically by a factor of 1.4 while keeping its width.
        cameraSurfaceView.scaleX = 1f
        cameraSurfaceView.scaleY = 1.4f
        // Must run after cameraSurfaceView is assigned, since the setup registers the surface
        // callback on it.
        setupBarcodeScanner()
    }

    companion object {
        /**
         * A null result is ignored; otherwise the value goes back in an extra keyed by the view
         * model's scanId, with result code 130, and the activity is closed.
         */
        private fun returnScanResult(fragment: QRScannerFragment, scanResult: String?) {
            scanResult?.let {
                val resultIntent = Intent()
                resultIntent.putExtra(fragment.viewModel.scanId, scanResult)
                fragment.activity?.setResult(130, resultIntent)
                fragment.activity?.finish()
            }
        }
    }
}
