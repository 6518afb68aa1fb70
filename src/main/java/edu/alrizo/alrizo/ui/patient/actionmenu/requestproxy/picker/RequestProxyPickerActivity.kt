/*
 * Hosts one picker fragment that lets the user choose either a legal sex, held as a String, or a
 * relationship, held as a KeyValueStringString, depending on the TYPE extra. Type and the current
 * item are read from the launching intent and then from saved state, if any. They go to the
 * fragment as arguments only when no fragment with the fixed tag exists yet, and they are written
 * back out on save.
 */
package edu.alrizo.alrizo.ui.patient.actionmenu.requestproxy.picker

import android.os.Bundle
import edu.alrizo.alrizo.data.model.KeyValueStringString
import edu.alrizo.alrizo.ui.BaseActivity

class RequestProxyPickerActivity : BaseActivity() {

    /**
     * Must be set in onCreate from a TYPE string in the intent or in saved state;
     * onSaveInstanceState reads it too.
     */
    private lateinit var type: RequestProxyPickerType

    /**
     * Only one of these two is filled, chosen by type; both travel under the same "ITEM" key.
     */
    private var stringItem: String? = null
    private var parcelableItem: KeyValueStringString? = null

    override fun onBackPressed() {
        // The tag must match the one passed to loadFragment below, or back presses skip the
        // fragment.
        val fragment = supportFragmentManager.findFragmentByTag("fragment_patient_request_proxy_access_picker_fragment")
                as? RequestProxyPickerFragment
        if (fragment != null) {
            fragment.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.extras?.let {
            type = RequestProxyPickerType.valueOf(it.getString("TYPE")!!)
            when (type) {
                RequestProxyPickerType.LEGAL_SEX -> {
                    stringItem = it.getString("ITEM")
                }
                RequestProxyPickerType.RELATIONSHIP -> {
                    parcelableItem = it.getParcelable("ITEM")
                }
            }
        }

        // Read after the intent so values restored after recreation override the original extras.
        savedInstanceState?.let {
            type = RequestProxyPickerType.valueOf(it.getString("TYPE")!!)
            when (type) {
                RequestProxyPickerType.LEGAL_SEX -> {
                    stringItem = it.getString("ITEM")
                }
                RequestProxyPickerType.RELATIONSHIP -> {
                    parcelableItem = it.getParcelable("ITEM")
                }
            }
        }

        // After recreation the FragmentManager restores the fragment itself, so creating one only
        // when it is absent avoids attaching a second copy.
        var fragment = supportFragmentManager.findFragmentByTag("fragment_patient_request_proxy_access_picker_fragment")
                as RequestProxyPickerFragment?

        if (fragment == null) {
            val arguments = Bundle()
            arguments.putString("TYPE", type.name)
            stringItem?.let {
                arguments.putString("ITEM", it)
            }
            parcelableItem?.let {
                arguments.putParcelable("ITEM", it)
            }

            fragment = RequestProxyPickerFragment()
            loadFragment(fragment, "fragment_patient_request_proxy_access_picker_fragment", arguments)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Stored as the enum name so RequestProxyPickerType.valueOf in onCreate can parse it back.
        outState.putString("TYPE", type.name)
        stringItem?.let {
            outState.putString("ITEM", it)
        }
        parcelableItem?.let {
            outState.putParcelable("ITEM", it)
        }
    }
}
