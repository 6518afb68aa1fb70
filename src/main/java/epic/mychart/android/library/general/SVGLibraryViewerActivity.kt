/*
 * Shows a debug list of every image key from the current theme's image loader, along with a
 * running count of keys that load without errors and a text filter. onCreate resolves the loader
 * and closes the screen if none is found. It then requests each key, and each callback adds the
 * key to SvgItemAdapter and refreshes the count text. Every edit to the filter field passes the
 * full text to the adapter.
 */
package epic.mychart.android.library.general

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.session.theme.models.ThemeAssetProvider
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import com.brivitra.patientengagement.core.utilities.ToastUtil

import epic.mychart.android.library.R
import epic.mychart.android.library.general.theme.BrandedTheme
import epic.mychart.android.library.general.theme.BrandingPaths
import epic.mychart.android.library.prelogin.WebServer

@StabilityInferred(parameters = 0)
class SVGLibraryViewerActivity : CoreActivity() {
    private lateinit var customAdapter: SvgItemAdapter
    private lateinit var overallText: TextView
    private lateinit var filterText: EditText
    /**
     * Counts only keys whose load callback reported an empty error list.
     */
    private var validCount = 0
    private lateinit var keys: List<String>

    private fun updateOverallText() {
        // For example, 3 error-free keys out of 10 gives "Valid SVGS: 3/10".
        overallText.text = "Valid SVGS: $validCount/${keys.size}"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wp_svg_activity_svg_library_viewer)
        title = "SVG Library Viewer"

        val themeProvider = WebServer.getCurrentTheme()
        // Prefers the debug loader from ThemeAssetProvider and falls back to the BrandingPaths
        // loader. The result is null when the theme is not a BrandedTheme or neither cast applies.
        val imageLoader = (themeProvider as? BrandedTheme)?.assetProvider?.let { assetProvider ->
            ((assetProvider as? ThemeAssetProvider)?.imageLoaderDebug)
                ?: (assetProvider as? BrandingPaths)?.imageLoader
        }
        if (imageLoader == null) {
            ToastUtil.makeText(this, "Current theme does not support SVG Library", Toast.LENGTH_SHORT).show()
            // The return after finish keeps the lateinit fields from being used while still
            // unassigned.
            finish()
            return
        }

        ToastUtil.makeText(this, "Show SVG Library", Toast.LENGTH_SHORT).show()
        val recyclerView: RecyclerView = findViewById(R.id.svg_list)
        // keys must be assigned before any load callback runs, because updateOverallText reads
        // keys.size.
        keys = imageLoader.allKeys
        customAdapter = SvgItemAdapter(imageLoader, arrayListOf(), arrayListOf(), "")
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = customAdapter
        // overallText is assigned before the loop, since a callback may call updateOverallText as
        // soon as it runs.
        overallText = findViewById(R.id.svg_overall_info)
        keys.forEach {
            imageLoader.getImageForKeyFromLocalWithError(it) {
                if (it.errors.isEmpty()) {
                    customAdapter.addImageKey(it.key ?: "")
                    validCount += 1
                } else {
                    // Keys that loaded with errors are added with the extra 0 argument, and a null
                    // key becomes "".
                    customAdapter.addImageKey(it.key ?: "", 0)
                }

                updateOverallText()
            }
        }
        filterText = findViewById(R.id.svg_filter)
        filterText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Reads the field itself rather than s, and re-filters the adapter after every
                // change.
                customAdapter.setFilter(filterText.text.toString())
            }
        })

        SystemBarsUtils.configureEdgeToEdge(this, findViewById(R.id.wp_sudo_status_bar), findViewById(R.id.wp_sudo_action_bar), findViewById(R.id.wp_root_component_view), findViewById(R.id.wp_main_layout_view), findViewById(R.id.svg_container))
    }
}
