package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.alrizo.patient.R
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.RequestCode

/**
 * Hosts choosing a device to connect; its view model is shared with the fragment, which asks
 * for the Bluetooth permissions through this activity (request code 132).
 */
@AndroidEntryPoint
class ChooseDeviceActivity : Hilt_ChooseDeviceActivity() {

    private lateinit var sharedModel: ChooseDeviceViewModel

    fun getSharedModel(): ChooseDeviceViewModel = sharedModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedModel = ViewModelProvider(this).get(ChooseDeviceViewModel::class.java)

        setContentView(R.layout.activity_choose_device)
        findViewById<TextView>(R.id.action_view_title).apply {
            text = getText(R.string.menu_back)
            setOnClickListener { finish() }
        }

        if (supportFragmentManager.findFragmentByTag("fragment_choose_device") == null) {
            loadFragment(ChooseDeviceFragment(), "fragment_choose_device")
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == RequestCode.REQUEST_BLE_PERMISSIONS) {
            sharedModel.resolveBLEPermissionResult(grantResults)
        }
    }

    /**
     * The INR meter's steps (INRActivity, result code 130) end with the meter's encryption key;
     * its pairing follows.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 130) {
            sharedModel.navigateToPairingFromINR(data?.getStringExtra("ENCRYPTION_KEY"))
        }
    }
}
