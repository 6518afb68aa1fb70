package epic.mychart.android.library.preferences

import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.utilities.tooltips.ToolTipSelectorFragment

/**
 * Represents a user preference that executes an action when selected.
 */
open class ActionPreference @JvmOverloads constructor(
    /**
     * The preference enum
     */
    key: MyChartPreference,

    /**
     * The resource id of the preference title
     */
    titleResId: Int,

    /**
     * The resource id of the preference icon, or null for none
     */
    iconResId: Int? = null,

    /**
     * Indicates whether the preference is visible in the default app
     */
    defaultVisible: Boolean = true,

    /**
     * Indicates whether the preference is visible in the epic submitted app
     */
    epicSubmittedVisible: Boolean = true,

    /**
     * Indicates whether the preference is visible in the self submitted app
     */
    selfSubmittedVisible: Boolean = true
): BasePreference(key, titleResId, iconResId, defaultVisible, epicSubmittedVisible, selfSubmittedVisible) {
    /**
     * Handles the click action for this preference based on its type.
     */
    open fun onPreferenceClick(context: Context) {
        // Only the listed keys do anything; any other key is ignored silently.
        when (key) {
            // The dialogs need a fragment manager, so nothing is shown when the context is not an
            // AppCompatActivity.
            MyChartPreference.About -> {
                // Show about dialog
                (context as? AppCompatActivity)
                    ?.supportFragmentManager
                    ?.let { fragmentManager ->
                        AboutDialogFragment.newInstance()
                            .show(fragmentManager, "about")
                    }
            }
            MyChartPreference.ToolTips -> {
                // Show tool tips manager
                (context as? AppCompatActivity)
                    ?.supportFragmentManager
                    ?.let { fragmentManager ->
                        ToolTipSelectorFragment.getInstance()
                            .show(fragmentManager, "tool tips")
                    }
            }
            // Clears both memory and disk caches in one step; the two keys below clear each alone.
            MyChartPreference.ClearWebViewCache -> {
                WebViewDeepCache.fullClearRAMAndDisc()
                ToastUtil.makeText(context, "Cleared WebView Cache", Toast.LENGTH_SHORT).show()
            }
            MyChartPreference.ClearRamWebViewCache -> {
                WebViewDeepCache.clearRAMResources()
                ToastUtil.makeText(context, "Cleared Ram WebView Cache", Toast.LENGTH_SHORT).show()
            }
            MyChartPreference.ClearDiscWebViewCache -> {
                WebViewDeepCache.clearDiscResources()
                ToastUtil.makeText(context, "Cleared Disc WebView Cache", Toast.LENGTH_SHORT).show()
            }
            else -> { }
        }
    }
}
