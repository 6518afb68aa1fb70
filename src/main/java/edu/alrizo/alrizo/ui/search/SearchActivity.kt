/*
 * Shows the search screen: it asks for record-audio permission first, then loads one
 * SearchFragment under the tag "fragment_search". The fragment loads at once if the permission is
 * already granted, otherwise from the permission-result callback. Later search intents hand their
 * query to that fragment, found by the same tag.
 */
package edu.alrizo.alrizo.ui.search

import android.Manifest
import android.app.SearchManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import edu.alrizo.alrizo.ui.BaseActivity

class SearchActivity : BaseActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestRecordAudioAndLoadSearch()
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        when (intent.action) {
            ACTION_PATIENT_SEARCH -> {
                // If the query is missing or the fragment is not attached, nothing happens and the
                // query is dropped.
                intent.getStringExtra(SearchManager.QUERY)?.apply {
                    (supportFragmentManager.findFragmentByTag("fragment_search") as? SearchFragment)?.setIntentQuery(this)
                }
            }
        }
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Runs for any request code, granted or denied, so search still opens without voice input.
        if (supportFragmentManager.findFragmentByTag("fragment_search") == null) {
            loadFragment(SearchFragment(), "fragment_search")
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun requestRecordAudioAndLoadSearch() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this@SearchActivity, arrayOf(Manifest.permission.RECORD_AUDIO), recordAudioRequestCode)
        } else {
            // The tag check stops a restored fragment from being added twice.
            if (supportFragmentManager.findFragmentByTag("fragment_search") == null) {
                loadFragment(SearchFragment(), "fragment_search")
            }
        }
    }

    companion object {
        const val recordAudioRequestCode = 200
        /**
         * Same string as the platform's standard search action.
         */
        const val ACTION_PATIENT_SEARCH : String = "android.intent.action.SEARCH"
    }
}
