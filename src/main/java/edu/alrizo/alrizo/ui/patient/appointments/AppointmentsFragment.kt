/*
 * Shows the patient's appointments as tabs over a ViewPager2, with a toolbar menu and a footer
 * that slides in and out. onCreate reads any pending deep link, onViewCreated restores identity
 * and patient and builds the toolbar, pager, tabs and footer, and onActivityCreated builds the
 * activity-scoped view model and starts observing it. Each isFooterVisible emission schedules a
 * constraint animation and hands any pending deep link to the view model once. The pageScrolling
 * flag is written by the page transformer and read by the delayed animation, which is dropped
 * while a page is off-centre. If no identity is available, the app is restarted at SplashActivity
 * instead.
 */
package edu.alrizo.alrizo.ui.patient.appointments

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.ViewModelProvider
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.alrizo.patient.R

import edu.alrizo.alrizo.ui.BaseAuthenticatedPatientFragment
import edu.alrizo.alrizo.ui.splash.SplashActivity

/**
 * A fragment that shows a tabbed and paged appointments interface
 */
class AppointmentsFragment : BaseAuthenticatedPatientFragment<AppointmentsViewModel>() {

    /**
     * Created only when an identity exists; the tab title lambda reaches it through ?.let.
     */
    private var pagerAdapter: AppointmentsPagerAdapter? = null
    private lateinit var viewPager : ViewPager2
    private lateinit var tabLayout: TabLayout
    private lateinit var constraintLayout: ConstraintLayout
    /**
     * Nullable, so scheduleFooterAnimation does nothing until the footer has been found.
     */
    private var footerPagLayout: FrameLayout? = null

    /**
     * True while any page reported a non-zero offset; read by the posted footer animation.
     */
    private var pageScrolling = false

    /**
     * Pending deep link: taken from arguments, replaced by the saved value on recreation, and
     * cleared after it is processed once.
     */
    private var deepLinkType : String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true)
        arguments?.let { arguments ->
            deepLinkType = arguments.getString(KEY_DEEP_LINK_TYPE)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        // Inflate the layout for this fragment
        inflater.inflate(R.layout.fragment_patient_appointments, container, false)

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // if process death, reload our main vars from bundle
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("CURRENT_IDENTITY"))
                currentIdentity = savedInstanceState.getParcelable("CURRENT_IDENTITY")
            if (savedInstanceState.containsKey("CURRENT_PATIENT"))
                currentPatient = savedInstanceState.getParcelable("CURRENT_PATIENT")
        }

        // Copied to a local so the null check smart-casts it for the constructor below.
        val identity = currentIdentity
        if (identity != null) {
            val toolbar: Toolbar = view.findViewById(R.id.toolbar)
            toolbar.title = getStringResource(R.string.activity_patient_appointments)
            // Assumes the host is an AppCompatActivity; the toolbar becomes its action bar, so
            // this fragment's menu appears in it.
            val appCompatActivity = view.context as AppCompatActivity
            appCompatActivity.setSupportActionBar(toolbar)
            appCompatActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)

            constraintLayout = view.findViewById(R.id.fragment_patient_appointments_layout)

            // Throws if an identity was restored but the patient was not.
            pagerAdapter = AppointmentsPagerAdapter(this, identity, currentPatient!!)
            viewPager = view.findViewById(R.id.fragment_patient_appointments_view_pager)
            viewPager.adapter = pagerAdapter
            // Swiping is disabled, so pages change only when a tab is selected or the page is set
            // in code.
            viewPager.isUserInputEnabled = false

            // will animate the footer when a user is not scrolling the viewpager
            viewPager.setPageTransformer(ViewPager2.PageTransformer { viewPagerPage, position ->
                if (position == 0.0f) {
                    // Position is the page's offset from centre in page widths. Mid-swipe, pages
                    // report values such as -0.4 and 0.6; only a settled, centred page reports
                    // exactly 0.
                    pageScrolling = false
                    // The transformer can run before onActivityCreated assigns viewModel, hence
                    // the guard.
                    if (isViewModelInitialized) {
                        // Re-sends the current visibility, so a footer change skipped during
                        // scrolling is applied once the page settles.
                        if (viewModel.isFooterVisible.value == true) {
                            viewModel.showFooter()
                        } else {
                            viewModel.hideFooter()
                        }
                    }
                }
                else {
                    pageScrolling = true
                }
            })

            tabLayout = view.findViewById(R.id.fragment_patient_appointments_tab_layout)
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // The TabLayout's first child holds one LinearLayout per tab, and the TextView
                    // is taken from index 1 of that layout; a different structure fails these
                    // casts.
                    val tabGroup: ViewGroup = tabLayout.getChildAt(0) as ViewGroup
                    val tabChild: LinearLayout = tabGroup.getChildAt(tab!!.position) as LinearLayout
                    val tabTextView: TextView = tabChild.getChildAt(1) as TextView

                    // Bolding waits 300 ms and unbolding only 100 ms, so on a switch the old tab
                    // becomes normal before the new one becomes bold.
                    view.postDelayed({ tabTextView.typeface = Typeface.DEFAULT_BOLD }, 300)
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    val tabGroup: ViewGroup = tabLayout.getChildAt(0) as ViewGroup
                    val tabChild: LinearLayout = tabGroup.getChildAt(tab!!.position) as LinearLayout
                    val tabTextView: TextView = tabChild.getChildAt(1) as TextView

                    view.postDelayed({ tabTextView.typeface = Typeface.DEFAULT }, 100)
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {}
            })
            // Creates one tab per adapter page, titled from the string resource id the adapter
            // returns; attach needs the adapter already set on viewPager.
            val tabLayoutMediator = TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                pagerAdapter?.let { tab.text = view.context.getString(it.getTabTitle(position)) }
            }
            tabLayoutMediator.attach()

            footerPagLayout = view.findViewById(R.id.fragment_patient_appointments_footer_pag_layout)
            footerPagLayout?.setOnClickListener {
                viewModel.launchPatientAppointmentGuide()
            }

        } else {
            // no identity, must reboot app
            val rebootAppIntent = Intent(activity, SplashActivity::class.java)
            // Clearing the task means SplashActivity starts with no back stack; the current
            // activity is then finished.
            rebootAppIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(rebootAppIntent, false)
            activity?.finish()
        }
    }

    /**
     * Runs after onViewCreated, so the restored identity and patient are what the factory
     * receives.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState != null) {
            // Restores a deep link still unprocessed at save time; a null value means it was
            // already handled.
            deepLinkType = savedInstanceState.getString(KEY_DEEP_LINK_TYPE)
        }

        // Use the ViewModel Factory to inject dependencies
        activity?.let {
            val factory = AppointmentsViewModelFactory(it.application, currentIdentity, currentPatient)
            // Scoped to the activity, so the instance is shared across that activity; the factory
            // is used only when the view model is first created.
            viewModel = ViewModelProvider(requireActivity(), factory).get(AppointmentsViewModel::class.java)
            connectAndObserveViewModel()
        }
    }

    override fun connectAndObserveViewModel() {
        super.connectAndObserveViewModel()
        // Bound to viewLifecycleOwner so updates stop when the view is destroyed; a newly attached
        // observer also receives the current value if one is set.
        viewModel.isFooterVisible.observe(viewLifecycleOwner) { visible ->
            // recalculate since we might have new views all appeared

            scheduleFooterAnimation(visible)

            // Cleared after handing it over, so later emissions and onSaveInstanceState do not
            // repeat it.
            deepLinkType?.let {
                viewModel.processDeepLink(it)
                deepLinkType = null
            }

        }
    }

    /**
     * When visible, the footer's bottom is pinned to the parent's bottom and the content's bottom
     * to the footer's top, so the content ends above the footer. When hidden, the footer's top is
     * pinned to the parent's bottom, which puts the footer just below the screen while the content
     * runs to the screen edge. The 25 ms post lets newly added views lay out first. A change
     * skipped during scrolling is not retried here.
     */
    private fun scheduleFooterAnimation(visible: Boolean) {
        footerPagLayout?.postDelayed({
            // Don't animate while the user is scrolling the pager.
            if (!pageScrolling) {
                val set = ConstraintSet()
                set.clone(constraintLayout)
                if (visible) {

                    // repoint the footer to be visible
                    set.clear(R.id.fragment_patient_appointments_footer_pag_layout, ConstraintSet.TOP)
                    set.connect(R.id.fragment_patient_appointments_footer_pag_layout,
                        ConstraintSet.BOTTOM,
                        R.id.fragment_patient_appointments_layout,
                        ConstraintSet.BOTTOM)

                    set.clear(R.id.fragment_patient_appointments_coordinator_layout, ConstraintSet.BOTTOM)
                    set.connect(R.id.fragment_patient_appointments_coordinator_layout,
                        ConstraintSet.BOTTOM,
                        R.id.fragment_patient_appointments_footer_pag_layout,
                        ConstraintSet.TOP)

                } else {

                    // repoint the footer to be hiding below the screen
                    set.clear(R.id.fragment_patient_appointments_footer_pag_layout, ConstraintSet.BOTTOM)
                    set.connect(R.id.fragment_patient_appointments_footer_pag_layout,
                        ConstraintSet.TOP,
                        R.id.fragment_patient_appointments_layout,
                        ConstraintSet.BOTTOM)


                    set.clear(R.id.fragment_patient_appointments_coordinator_layout, ConstraintSet.BOTTOM)
                    set.connect(R.id.fragment_patient_appointments_coordinator_layout,
                        ConstraintSet.BOTTOM,
                        R.id.fragment_patient_appointments_footer_pag_layout,
                        ConstraintSet.TOP)

                }

                // animate the constraints change to be animated
                val transition = ChangeBounds().apply { interpolator = LinearInterpolator(); duration = 200L }
                // Must come before applyTo so ChangeBounds records the old bounds and animates
                // linearly to the new ones over 200 ms.
                TransitionManager.beginDelayedTransition(constraintLayout, transition)

                // now apply the changes
                set.applyTo(constraintLayout)
            }
        }, 25L)
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // A null is written once the link is handled, which is what the restore in
        // onActivityCreated relies on.
        savedInstanceState.putString(KEY_DEEP_LINK_TYPE, deepLinkType)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_patient_appointments, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_request_appointment -> {
                // Returns true and consumes the click even when the view model is not yet ready.
                if (isViewModelInitialized) { viewModel.launchRequestAppointment() }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * Shared by the fragment arguments and the saved instance state.
         */
        private const val KEY_DEEP_LINK_TYPE = "DEEP_LINK_TYPE"
    }

}
