/*
 * Shows a rating panel that slides up, then a thank-you view that fades in, and then slides the
 * panel down and finishes the host activity with the rating in the result. The view model's
 * feedbackState drives this flow. ShowRating reveals the panel. ShowThankYou either shows the
 * thank-you view for a while or exits at once. Finished closes the activity with no transition.
 * The first ShowRating value reaches the observer only once the view lifecycle is started, so the
 * layout fields set at the end of onViewCreated are in place by then.
 */
package edu.alrizo.alrizo.ui.feedback

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModelProvider

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.alrizo.patient.R

import edu.alrizo.alrizo.ui.BaseFragment
import edu.alrizo.alrizo.ui.custom.RatingView

class UserFeedbackFragment : BaseFragment<UserFeedbackViewModel>() {
  private lateinit var slideView: FrameLayout
  private lateinit var feedbackView: LinearLayout
  private lateinit var thankYouView: LinearLayout

  private fun handleFeedbackState(state: UserFeedbackViewModel.FeedbackState) {
    // Only the initial ShowRating has hasInteracted false, so the reveal is scheduled once. Later
    // ShowRating values from rating changes do not re-animate the panel.
    when (state) {
      is UserFeedbackViewModel.FeedbackState.Empty -> {}
      is UserFeedbackViewModel.FeedbackState.ShowRating -> {
        if (!state.hasInteracted) scheduleFeedbackReveal()
      }
      is UserFeedbackViewModel.FeedbackState.ShowThankYou -> {
        // userInteraction becomes true only after updateRatingValue runs. Without a rating, the
        // slide-out starts at once and the result carries rating 0.
        if (viewModel.userInteraction) {
          showThankYouView()
        } else {
          // If no interaction, skip the thank-you view and finish
          finishWithResult(viewModel.ratingValue)
        }
      }
      is UserFeedbackViewModel.FeedbackState.Finished -> {
        activity?.finish()
        // The panel has already slid out, so zero resources suppress the default exit animation.
        activity?.overridePendingTransition(0, 0)
      }
    }
  }

  override fun connectAndObserveViewModel() {
    super.connectAndObserveViewModel()

    viewModel.feedbackState.observe(viewLifecycleOwner) { handleFeedbackState(it) }
  }

  override fun onBackPressed() {
    // Back works like Done and goes through the thank-you and slide-out steps. The view model
    // ignores repeated presses once a transition has started.
    viewModel.onUserExit()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.fragment_user_feedback, container, false)
  }

  // region ----- UI Event Methods -----

  private fun onRatingChanged(rating: Int) {
    viewModel.updateRatingValue(rating)
  }

  private fun onDoneClicked(view: View) {
    viewModel.onUserExit()
  }

  private fun onBackClicked(view: View) {
    // Closes the screen immediately, with no slide-out and no setResult call here.
    activity?.finish()
  }

  private fun finishAfterThankYou() {
    finishWithResult(viewModel.ratingValue)
  }

  private fun showFeedbackPage() {
    // If the fragment is not yet visible, this reschedules itself every 5 ms until it is.
    // INVISIBLE keeps the thank-you view's layout space while hiding it.
    if (this.isVisible) {
      feedbackView.visibility = View.VISIBLE
      thankYouView.visibility = View.INVISIBLE
      slideInView(slideView)
    } else {
      scheduleFeedbackReveal()
    }
  }

  // endregion

  // region ----- Animation Methods -----

  private fun slideOutView(view: View) {
    // Moves the panel down by its own height; an 800 px panel ends 800 px lower. When the
    // animation ends, onFinished is called, the state becomes Finished and the activity closes.
    val anim = TranslateAnimation(0f, 0f, 0f, view.height.toFloat())
    anim.duration = viewModel.animationDuration
    anim.fillBefore = true
    anim.setAnimationListener(
      object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
          // Setting this flag makes the view model ignore any further onUserExit calls during the
          // slide-out.
          viewModel.inTransition = true
        }

        override fun onAnimationEnd(animation: Animation) {
          viewModel.onFinished()
        }

        override fun onAnimationRepeat(animation: Animation) {}
      }
    )
    view.startAnimation(anim)
  }

  private fun slideInView(view: View) {
    // The panel starts one height below its place and rises to its laid-out position over
    // animationDuration (500 ms). fillBefore applies the start offset before the first frame.
    val anim = TranslateAnimation(0f, 0f, view.height.toFloat(), 0f)
    anim.duration = viewModel.animationDuration
    anim.fillAfter = true
    anim.fillBefore = true
    view.startAnimation(anim)
  }

  fun fadeInView(view: View) {
    // The view is made visible first, because an animation on an invisible view draws nothing. The
    // fade then runs from 20% to full opacity.
    view.visibility = View.VISIBLE
    val fade = AlphaAnimation(0.2f, 1.0f)
    fade.duration = viewModel.animationDuration
    fade.fillBefore = true
    fade.fillAfter = true
    view.startAnimation(fade)
  }

  // endregion

  // region ----- Helper Methods -----

  fun showThankYouView() {
    fadeInView(thankYouView)
    val handler = Handler(Looper.getMainLooper())
    // After thankYouDisplayDuration (2000 ms), the result is set on the main thread and the
    // slide-out begins.
    handler.postDelayed({ finishAfterThankYou() }, viewModel.thankYouDisplayDuration)
  }

  fun scheduleFeedbackReveal() {
    val handler = Handler(Looper.getMainLooper())
    // Defers showFeedbackPage by 5 ms so that it runs in a later main-thread message.
    handler.postDelayed({ showFeedbackPage() }, 5)
  }

  /**
   * Callers pass ratingValue, so the result code is 0 with no rating and 1 to 5 otherwise. The
   * extras repeat the rating and the interaction flag. The slide-out's end then triggers Finished.
   */
  fun finishWithResult(resultCode: Int) {
    val intent =
      Intent().apply {
        putExtra("USER_RATING", viewModel.ratingValue)
        putExtra("USER_RATING_INTERACTION", viewModel.userInteraction)
      }
    activity?.setResult(resultCode, intent)
    slideOutView(slideView)
  }

  // endregion

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Color int 0 is fully transparent in ARGB, which clears the container's background.
    activity?.findViewById<CoordinatorLayout>(R.id.frag_container)?.setBackgroundColor(0)

    activity?.let {
      // The view model is scoped to this fragment and built from the current identity and patient.
      // Observation starts only when an activity is attached.
      val factory = UserFeedbackViewModelFactory(it.application, currentIdentity, currentPatient)
      viewModel = ViewModelProvider(this, factory)[UserFeedbackViewModel::class.java]
      connectAndObserveViewModel()
    }

    // With no USER_RATING_TITLE extra, null is set and the title shows empty.
    view.findViewById<TextView>(R.id.rating_title).text =
      activity?.intent?.getStringExtra("USER_RATING_TITLE")
    view.findViewById<RatingView>(R.id.rating_view).setOnValueChangedListener {
      // The value is converted with toInt, and the view model then clamps it to 1 to 5.
      onRatingChanged(it.toInt())
    }
    InstrumentationCallbacks.setOnClickListenerCalled(view.findViewById<Button>(R.id.rating_done_button)) { v ->
      onDoneClicked(v)
    }

    // Remove back button if requested
    val showBack = activity?.intent?.getBooleanExtra("USER_RATING_SHOW_BACK", true) ?: true
    // showBack defaults to true when the extra is missing or there is no activity. When it is
    // false, the control is removed from layout entirely.
    if (showBack) {
      InstrumentationCallbacks.setOnClickListenerCalled(view.findViewById<LinearLayout>(R.id.back_to_feature)) { v ->
        onBackClicked(v)
      }
    } else {
      view.findViewById<LinearLayout>(R.id.back_to_feature).visibility = View.GONE
    }

    // These fields are assigned last. They are read only by callbacks that run after this method
    // returns.
    slideView = view.findViewById(R.id.slide_view)
    thankYouView = view.findViewById(R.id.thank_you_view)
    feedbackView = view.findViewById(R.id.feedback_view)
  }
}
