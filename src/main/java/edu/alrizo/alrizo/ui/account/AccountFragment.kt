/*
 * Shows the account screen. The fragment gets an AccountViewModel in onCreate and inflates a
 * container layout with an app bar. In onViewCreated it wires the toolbar, the close button and a
 * Compose view that renders AccountComposable against that same view model. loadData runs the base
 * class's loading first and then the view model's, so it must not run before onCreate has set the
 * lateinit viewModel.
 */
package edu.alrizo.alrizo.ui.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import com.alrizo.patient.R
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.theme.MayoTheme

@AndroidEntryPoint
class AccountFragment : Hilt_AccountFragment() {
    lateinit var viewModel: AccountViewModel

    override fun getAnalyticsScreenName(): String = getString(R.string.screen_name_account)

    override fun loadData() {
        super.loadData()
        viewModel.loadData()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same instance survives configuration changes while the
        // fragment lives.
        viewModel = ViewModelProvider(this).get(AccountViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_base_container_with_appbar, container, false)

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        connectAndObserveViewModel(viewModel)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar?.setTitle("")
        // The toolbar becomes the action bar only when the host is an AppCompatActivity; other
        // hosts leave it unattached.
        if (toolbar != null) (activity as? AppCompatActivity)?.setSupportActionBar(toolbar)
        val closeButton = view.findViewById<ImageButton>(R.id.close_button)
        closeButton?.setOnClickListener { viewModel.onCloseEvent()
            activity?.finish()
        }
        // Content is set only while attached to an activity, and it shares the view model that the
        // close button and loadData use.
        if (activity != null) view.findViewById<ComposeView>(R.id.patient_compose_view)
            .setContent {
                MayoTheme {
                    AccountComposable(viewModel)
                }
            }
    }
}
