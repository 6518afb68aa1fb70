/*
 * When invoked, opens the phone dialer with the number stored under the map's
 * "videoVisitInformationPhoneNumber" key.
 */
package edu.alrizo.alrizo.nativeModules

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.facebook.react.bridge.ReadableMap

internal class RNEpicModuleManagerDisplayEpicTileWithParamsClosure1x1x2x1(
    private val map: ReadableMap,
    private val manager: RNEpicModuleManager
) : () -> Unit {

    override fun invoke() {
        val phone = map.getString("videoVisitInformationPhoneNumber")
        phone?.let {
            val currentActivity = manager.reactContext.currentActivity
            // Nothing happens if the key is absent or null, or if the current activity is missing
            // or not an AppCompatActivity; ACTION_DIAL only fills in the dialer and does not place
            // the call.
            if (currentActivity is AppCompatActivity) {
                currentActivity.run {
                    val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$it"))
                    startActivity(dialIntent)
                }
            }
        }
    }
}
