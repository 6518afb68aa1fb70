/*
 * Holds one composable lambda instance wrapping NoDevicesText, created once when this object is
 * first used.
 */
package epic.mychart.android.library.accountsettings.accountsettings.devicelist

import androidx.compose.runtime.internal.composableLambdaInstance

object AccountDeviceListSingletons {
    val lambda = composableLambdaInstance(
        -358876814,
        false,
        NoDevicesText
    )
}
