/*
 * Holds the feedback screen's state: the clamped rating, whether the user rated at all, and a
 * LiveData state machine the fragment observes. The state starts at ShowRating, re-emits it on
 * each rating change, moves to ShowThankYou on the first exit, and becomes Finished when the
 * fragment reports that its slide-out has ended.
 */
package edu.alrizo.alrizo.ui.feedback

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.ui.BasePatientViewModel

class UserFeedbackViewModel(application: Application, identity: Identity?, patient: Patient?) :
  BasePatientViewModel(application, identity, patient) {
  /**
   * Guards onUserExit. The fragment also sets this flag when its slide-out starts.
   */
  var inTransition = false
  var ratingValue = 0
    private set
  var userInteraction = false
    private set
  val animationDuration: Long = 500
  val thankYouDisplayDuration: Long = 2000

  sealed class FeedbackState {
    object Empty : FeedbackState()

    class ShowRating(val hasInteracted: Boolean, val rating: Int) : FeedbackState()

    object ShowThankYou : FeedbackState()

    object Finished : FeedbackState()
  }

  private val mutableFeedbackState: MutableLiveData<FeedbackState> = MutableLiveData()
  val feedbackState: LiveData<FeedbackState> = mutableFeedbackState

  init {
    mutableFeedbackState.value = FeedbackState.ShowRating(false, 0)
  }

  fun updateRatingValue(newRating: Int) {
    userInteraction = true
    // Clamps the rating so any rating event yields 1 to 5. For example, 0 or -2 becomes 1, 7
    // becomes 5, and 3 stays 3.
    ratingValue =
      when {
        newRating <= 0 -> 1
        newRating > 5 -> 5
        else -> newRating
      }
    mutableFeedbackState.value = FeedbackState.ShowRating(userInteraction, ratingValue)
  }

  fun onUserExit() {
    // Only the first exit emits ShowThankYou. Later Done or back presses are ignored, so there is
    // no second thank-you and no second finish.
    if (!inTransition) {
      inTransition = true
      mutableFeedbackState.value = FeedbackState.ShowThankYou
    }
  }

  fun onFinished() {
    mutableFeedbackState.value = FeedbackState.Finished
  }
}
