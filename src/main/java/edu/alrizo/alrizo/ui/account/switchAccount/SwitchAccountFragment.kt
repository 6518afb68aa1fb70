/*
 * Shows the account-switch screen in a shared app-bar layout. The toolbar and close button are
 * wired first. The view model, its observers and the Compose content are set up only while an
 * activity is attached. When `closeOnSwitch` emits, the activity's back handling runs, so a
 * finished switch leaves this screen.
 */
package edu.alrizo.alrizo.ui.account.switchAccount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import com.alrizo.patient.R
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.theme.MayoTheme

@AndroidEntryPoint
class SwitchAccountFragment : Hilt_SwitchAccountFragment() {
    /**
     * Assigned only inside the `activity?.let` block in `onViewCreated`, so reading it earlier, or
     * after a detached start, throws.
     */
    lateinit var viewModel: SwitchAccountViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_base_container_with_appbar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar?.title = getString(R.string.account_switch_header)
        toolbar?.let {
            val activity = activity
            // Only an `AppCompatActivity` host gets the toolbar as its action bar; other hosts
            // still show the title.
            if (activity is AppCompatActivity) {
                activity.setSupportActionBar(it)
            }
        }
        // Finishes the whole host activity rather than popping just this fragment.
        view.findViewById<ImageButton>(R.id.close_button)?.setOnClickListener {
            activity?.let { activity ->
                activity.finish()
            }
        }
        activity?.let {
            viewModel = ViewModelProvider(this)[SwitchAccountViewModel::class.java]
            connectAndObserveViewModel(viewModel)
            // Observing with `viewLifecycleOwner` drops this observer when the view is destroyed.
            viewModel.closeOnSwitch.observe(viewLifecycleOwner) {
                activity?.let { activity ->
                    activity.onBackPressed()
                }
            }
            view.findViewById<ComposeView>(R.id.patient_compose_view).setContent {
                MayoTheme {
                    SwitchAccountComposable(viewModel)
                }
            }
        }
    }
    override fun getAnalyticsScreenName(): String {
        return getString(R.string.screen_name_proxy_list)
    }
}
