/*
 * Plays a tutorial step by step in a full-screen, transparent dialog over the hosting activity,
 * drawing a highlight rectangle around each step's target view in that activity. The arguments
 * carry the tutorial model and a forced flag, which onCreate reads back. onViewCreated caches the
 * views and wires the buttons and swipe gestures. On each start the steps are filtered against the
 * current activity through PETutorialController, and the dialog closes if none are left. Otherwise
 * onTutorialLaidOut sets up the buttons and progress dots. Every move between steps goes through
 * displayTutorialStep, which loads the step at _currentTutorialPosition, finds its target view and
 * moves four guidelines to the view's edges.
 */
package com.brivitra.patientengagement.core.ui.tutorials;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.DialogFragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * Dialog fragment that plays a tutorial step by step over the current activity
 */
public class PETutorialFragment extends DialogFragment {
    /**
     * Returns an instance of the fragment, built using the passed in {@link PETutorialUIModel}.
     *
     * @param tutorialUIModel The PETutorialUIModel that defines this tutorial.
     * @param isForced        Whether the user is required to go through the whole tutorial without skipping.
     * @return Initialized instance of the fragment
     */
    public static PETutorialFragment newInstance(PETutorialUIModel tutorialUIModel, boolean isForced) {
        // The model is stored as a Parcelable and the flag as a boolean under the two bundle keys,
        // so both survive fragment recreation and are read back with the same keys in onCreate.
        PETutorialFragment frag = new PETutorialFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(TUTORIAL_MODEL_BUNDLE_ID, tutorialUIModel);
        bundle.putBoolean(TUTORIAL_FORCED_BUNDLE_ID, isForced);
        frag.setArguments(bundle);

        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content view is attached,
        // which is why it happens here, before the layout is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.wp_tutorial_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Every step method later uses these cached views, so none of them can run before
        // onViewCreated.
        _progressBar = view.findViewById(R.id.tutorial_progress);
        _nextButton = view.findViewById(R.id.tutorialNextButton);
        _backButton = view.findViewById(R.id.tutorialBackButton);
        _finishButton = view.findViewById(R.id.tutorialFinishButton);
        _displayIcon = view.findViewById(R.id.tutorialDisplayIcon);
        _tutorialTextView = view.findViewById(R.id.tutorialText);
        _leftGuideline = view.findViewById(R.id.tutorial_grayout_rectangle_left_guideline);
        _topGuideline = view.findViewById(R.id.tutorial_grayout_rectangle_top_guideline);
        _rightGuideline = view.findViewById(R.id.tutorial_grayout_rectangle_right_guideline);
        _bottomGuideline = view.findViewById(R.id.tutorial_grayout_rectangle_bottom_guideline);
        _fullscreenGrayout = view.findViewById(R.id.tutorial_grayout_fullscreen);
        _tellMeMoreButton = view.findViewById(R.id.tutorialMoreHelpButton);

        ImageView closeButton = view.findViewById(R.id.tutorialCloseButton);

        // The next button and the "tell me more" button share this listener, so both advance
        // exactly one step.
        View.OnClickListener nextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick();
            }
        };
        InstrumentationCallbacks.setOnClickListenerCalled(_nextButton, nextClickListener);
        InstrumentationCallbacks.setOnClickListenerCalled(_tellMeMoreButton, nextClickListener);

        View.OnClickListener backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        };
        InstrumentationCallbacks.setOnClickListenerCalled(_backButton, backClickListener);

        // The close icon and the finish button share this listener, so both leave through
        // exitTutorialMode and report the exit to PETutorialController.
        View.OnClickListener closeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExitClick();
            }
        };
        InstrumentationCallbacks.setOnClickListenerCalled(closeButton, closeClickListener);
        InstrumentationCallbacks.setOnClickListenerCalled(_finishButton, closeClickListener);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // When the current organization has no theme, the buttons keep the colors from the layout.
        if (theme != null) {
            //Update inner colors
            @ColorInt int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            _backButton.setColorFilter(tintColor);
            _nextButton.setColorFilter(tintColor);
            _finishButton.setBackgroundColor(tintColor);
        }

        // Touches on the root view go to a gesture detector. Its listener returns true from
        // onDown, so the detector keeps receiving the gesture and can report flings.
        GestureDetector gestureDetector = new GestureDetector(getContext(), new TutorialFragmentGestureListener());

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            _tutorialModel = getArguments().getParcelable(TUTORIAL_MODEL_BUNDLE_ID);
            // When the flag is absent, the tutorial is treated as not forced.
            _isForced = getArguments().getBoolean(TUTORIAL_FORCED_BUNDLE_ID, false);
        }
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();

        if (getView() != null) {
            getView().setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.wp_appear));
        }

        // Makes the window fill the screen with no margins and a transparent, undimmed background
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().dimAmount = 0.0f;
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Cancelling by back press or an outside touch dismisses the dialog without calling
        // exitTutorialMode, so in that case only onStop's stopShowingTutorialId reaches the
        // controller.
        setCancelable(true);

        // This runs on every start, for example when the app returns from the background, and is
        // paired with stopShowingTutorialId in onStop.
        PETutorialController.startShowingTutorialId(_tutorialModel.getId());

        // Steps are checked again on every start against the activity as it is now, so
        // _modelWithValidSteps only holds steps that are currently valid.
        loadTutorialSteps();

        // With no valid step there is nothing to show, so the dialog closes before
        // onTutorialLaidOut tries to index into an empty list.
        if (_modelWithValidSteps.getTutorialSteps().size() < 1) {
            dialog.dismiss();
            return;
        }

        onTutorialLaidOut();
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        PETutorialController.stopShowingTutorialId(_tutorialModel.getId());
        super.onStop();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    //Relevant views
    private ImageView _nextButton;
    private ImageView _backButton;
    private Button _finishButton;
    private ImageView _displayIcon;
    private TextView _tutorialTextView;
    @Nullable
    private Button _tellMeMoreButton;

    private Guideline _leftGuideline;
    private Guideline _rightGuideline;
    private Guideline _topGuideline;
    private Guideline _bottomGuideline;

    /**
     * Pixel edges of the highlighted view, taken from getViewRect and relative to the top of the
     * visible display frame. They are used directly as guideline offsets.
     */
    private int _highlightLeftOff;
    private int _highlightRightOff;
    private int _highlightTopOff;
    private int _highlightBottomOff;

    private View _fullscreenGrayout;

    /**
     * The steps of _tutorialModel that passed isValidStep, in their original order. The position,
     * the progress dots and the finish checks all index this list, not the original one.
     */
    private PETutorialUIModel _modelWithValidSteps;

    //The tutorial model passed in as an argument
    private PETutorialUIModel _tutorialModel;

    private PETutorialProgressBar _progressBar;

    //The position in the models list that we currently are at
    private int _currentTutorialPosition;

    //The tutorial step we're currently playing
    private PETutorialStepUIModel _currentTutorialStep;

    //The view that we're currently highlighting
    private View _highlightView;

    //Whether or not this was a required tutorial
    private boolean _isForced;

    private static final String TUTORIAL_MODEL_BUNDLE_ID
            = ".ui.tutorials.PETutorialFragment._tutorialModel";
    private static final String TUTORIAL_FORCED_BUNDLE_ID
            = ".ui.tutorials.PETutorialFragment._isForced";

    /**
     * Handles what to do when the close or finish button is clicked
     */
    private void onExitClick() {
        exitTutorialMode();
    }

    /**
     * Called when the back button is clicked. If we're on the first step, nothing happens.
     */
    private void onBackClick() {
        if (_currentTutorialPosition == 0) {
            return;
        }

        // Moving back from the last step, where finish was shown, so next has to come back.
        if (_currentTutorialPosition == _modelWithValidSteps.getTutorialSteps().size() - 1) {
            _nextButton.setVisibility(View.VISIBLE);
            _finishButton.setVisibility(View.INVISIBLE);
        }

        _currentTutorialPosition--;
        displayTutorialStep();
    }

    /**
     * Called when the next button is clicked. This increases the current tutorial position and
     * determines whether the user is on the last step or has more steps to go.
     */
    private void onNextClick() {
        // There is no upper-bound check here. The next button is invisible on the last step, and
        // the fling path checks the position before calling.
        _currentTutorialPosition++;

        // After the first advance, the "tell me more" prompt gives way to the progress dots if
        // there is more than one step. For example, with 3 steps, moving from 0 to 1 is not the
        // last index (2), so next stays visible.
        _tellMeMoreButton.setVisibility(View.GONE);
        if (_modelWithValidSteps.getTutorialSteps().size() > 1) {
            _progressBar.setVisibility(View.VISIBLE);
        }
        if (_currentTutorialPosition == _modelWithValidSteps.getTutorialSteps().size() - 1) {
            //Show finish button
            _nextButton.setVisibility(View.INVISIBLE);
            _finishButton.setVisibility(View.VISIBLE);
        } else {
            _nextButton.setVisibility(View.VISIBLE);
            _finishButton.setVisibility(View.INVISIBLE);
        }

        displayTutorialStep();
    }

    /**
     * Called once we have laid out all of the tutorials
     */
    private void onTutorialLaidOut() {
        // Clamps a position kept from an earlier start to the current step count. For example,
        // position 4 with 3 valid steps becomes 2. A new fragment starts at 0.
        _currentTutorialPosition = Math.min(_currentTutorialPosition, _modelWithValidSteps.getTutorialSteps().size() - 1);

        // setSize rebuilds the dots and resets their selection, so the setSelection in
        // displayTutorialStep always applies.
        _progressBar.setSize(_modelWithValidSteps.getTutorialSteps().size());

        // On the first start _currentTutorialStep is still null, so this clears the text and hides
        // the icon until displayTutorialStep below loads the real step.
        bind();

        // Finish shows on the last step, and also on the first step of a tutorial that is not
        // forced, so the user can leave at once. For example, not forced, 3 steps, position 0:
        // finish is shown, next is hidden, and "tell me more" is the way forward.
        if (_currentTutorialPosition == _modelWithValidSteps.getTutorialSteps().size() - 1 || (!_isForced && _currentTutorialPosition == 0)) {
            //Show finish button
            _nextButton.setVisibility(View.INVISIBLE);
            _finishButton.setVisibility(View.VISIBLE);
        } else {
            _nextButton.setVisibility(View.VISIBLE);
            _finishButton.setVisibility(View.INVISIBLE);
        }

        // At the start of a multi-step tutorial that is not forced, the "tell me more" button
        // takes the place of the progress dots.
        if (_modelWithValidSteps.getTutorialSteps().size() > 1 && !_isForced && _currentTutorialPosition == 0) {
            _tellMeMoreButton.setVisibility(View.VISIBLE);
            _progressBar.setVisibility(View.INVISIBLE);
        }

        // A single step has no progress to show, so the dots stay hidden.
        if (_modelWithValidSteps.getTutorialSteps().size() == 1) {
            _progressBar.setVisibility(View.INVISIBLE);
        }

        displayTutorialStep();

        // focus on the textView after initial layout, for accessibility
        if (_tutorialTextView != null && _tutorialTextView.getVisibility() == View.VISIBLE) {
            // The 500 ms delay lets the first step's layout settle before accessibility focus
            // moves to the text.
            _tutorialTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (_tutorialTextView != null) {
                        AccessibilityUtil.setAccessibilityFocusAndSelect(_tutorialTextView);
                    }
                }
            }, 500);
        }
    }

    /**
     * Only resets the state. setViewToBeHiglighted sets a new target afterwards, and highlightView
     * redraws.
     */
    private void clearHighlights() {
        _highlightView = null;
        _fullscreenGrayout.setVisibility(View.GONE);
    }

    /**
     * Binds the icon, step, and tutorial text of the step to the popup views
     */
    private void bind() {
        _tutorialTextView.setText(getTutorialText());

        if (hasDisplayIcon()) {
            _displayIcon.setVisibility(View.VISIBLE);
            _displayIcon.setImageResource(getDisplayIcon());
        } else {
            _displayIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Gets the tutorial text of this tutorial's current step, or null if there is no current step.
     */
    private CharSequence getTutorialText() {
        // The patient context always comes from _tutorialModel, because _modelWithValidSteps is
        // built from the step list alone.
        return _currentTutorialStep != null ?
                _currentTutorialStep.getTutorialText(getContext(), _tutorialModel.getPatientContext()) : null;
    }

    /**
     * Whether or not this step requires an icon add-on
     */
    private boolean hasDisplayIcon() {
        // The icon name is resolved to a resource id again on every call.
        return _currentTutorialStep != null && getDisplayIcon() != 0;
    }

    @DrawableRes
    private int getDisplayIcon() {
        return _currentTutorialStep != null ? _currentTutorialStep.getDisplayIcon(getContext()) : 0;
    }

    /**
     * Draws the rectangle for the current tutorial step
     */
    private void highlightView() {
        // With no target view, the full-screen grayout shows and the guidelines span the whole
        // overlay, from 0 to its width and height.
        if (_highlightView == null) {
            _fullscreenGrayout.setVisibility(View.VISIBLE);
            _leftGuideline.setGuidelineBegin(0);
            _rightGuideline.setGuidelineBegin(_fullscreenGrayout.getWidth());
            _topGuideline.setGuidelineBegin(0);
            _bottomGuideline.setGuidelineBegin(_fullscreenGrayout.getHeight());
        } else {
            _fullscreenGrayout.setVisibility(View.GONE);
            // A negative offset leaves that guideline where the previous step put it. For example,
            // a view at screen top 40 with a frame top of 60 gives -20, and the top guideline does
            // not move.
            if (_highlightLeftOff >= 0) {
                _leftGuideline.setGuidelineBegin(_highlightLeftOff);
            }
            if (_highlightRightOff >= 0) {
                _rightGuideline.setGuidelineBegin(_highlightRightOff);
            }
            if (_highlightTopOff >= 0) {
                _topGuideline.setGuidelineBegin(_highlightTopOff);
            }
            if (_highlightBottomOff >= 0) {
                _bottomGuideline.setGuidelineBegin(_highlightBottomOff);
            }
        }
    }

    /**
     * Calculates offsets used to position the guidelines for the view highlight
     */
    private void calculateHighlightOffsets() {
        // With no view, the offsets keep the last highlighted view's values. highlightView ignores
        // them in that case.
        if (_highlightView != null) {
            Rect viewRect = getViewRect(_highlightView);

            _highlightLeftOff = viewRect.left;
            _highlightRightOff = viewRect.right;
            _highlightTopOff = viewRect.top;
            _highlightBottomOff = viewRect.bottom;
        }
    }

    /**
     * Sets the current view to be highlighted to the view specified in the tutorial step, if any
     */
    private void setViewToBeHiglighted() {
        @IdRes int viewId = _currentTutorialStep.getViewId(getContext());

        if (getActivity() != null) {
            // The target is looked up in the hosting activity's view hierarchy, not the dialog's,
            // because the highlight is drawn over the activity.
            _highlightView = getActivity().findViewById(viewId);
        } else {
            _highlightView = null;
        }

        calculateHighlightOffsets();
    }

    /**
     * Loads the step at the current position and lays it out
     */
    private void loadAndLayoutNextTutorialStep() {
        List<PETutorialStepUIModel> guideSteps = _modelWithValidSteps.getTutorialSteps();
        if (guideSteps.size() < 1) {
            return;
        }

        // Callers keep the position between 0 and the last index, so this never reads past the
        // list.
        _currentTutorialStep = guideSteps.get(_currentTutorialPosition);
        bind();

        if (hasDisplayIcon()) {
            _displayIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.wp_appear));
        }

        // The target is resolved after binding, so that highlightView, which runs next in
        // displayTutorialStep, sees fresh offsets.
        setViewToBeHiglighted();
    }

    private void loadTutorialSteps() {
        List<PETutorialStepUIModel> uiModelList = new ArrayList<>();
        int numUIModels = _tutorialModel.getTutorialSteps().size();
        // A step whose resource lookup throws NotFoundException is logged and dropped without
        // stopping the rest. Valid steps keep their order.
        for (int i = 0; i < numUIModels; ++i) {
            try {
                PETutorialStepUIModel step = _tutorialModel.getTutorialSteps().get(i);
                // The host must be an AppCompatActivity. Any other type throws ClassCastException,
                // which this catch does not handle.
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                if (PETutorialController.isValidStep(step, activity, _tutorialModel.getPatientContext())) {
                    uiModelList.add(step);
                }
            } catch (Resources.NotFoundException e) {
                Log.e("generateTutorialUISteps", "Invalid id provided");
            }
        }
        _modelWithValidSteps = new PETutorialUIModel(uiModelList);
    }

    private void exitTutorialMode() {
        dismiss();
        // Dismisses first, then reports the exit to the controller with the tutorial and true.
        PETutorialController.exitTutorial(_tutorialModel, true);
    }

    /**
     * When the steps visually need to changed at a certain position in the tutorial
     */
    private void displayTutorialStep() {
        // The order matters: clear the old highlight, select the dot, set the back button, load
        // the step and resolve its target, then draw the rectangle from the new offsets.
        clearHighlights();
        _progressBar.setSelection(_currentTutorialPosition);

        // There is no previous step at position 0, so back is hidden there.
        if (_currentTutorialPosition == 0) {
            _backButton.setVisibility(View.INVISIBLE);
        } else {
            _backButton.setVisibility(View.VISIBLE);
        }

        loadAndLayoutNextTutorialStep();

        highlightView();

        // focus on the textView so that TalkBack will read it.
        _tutorialTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    /**
     * Swiping for the tutorial
     */
    public class TutorialFragmentGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Steep or slow flings are ignored. The horizontal speed must beat the vertical and reach
         * 750 dp/s; at density 2 that is 1500 px/s. In right-to-left locales the sign is flipped,
         * so the same reading direction advances. A negative speed means next and a positive one
         * means back. On the last step a forward fling returns false.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Don't take action for steep or slow flings
            if (Math.abs(velocityX) < Math.abs(velocityY) || Math.abs(velocityX) < UiUtil.convertDPtoPX(getContext(), 750)) {
                return false;
            }

            if (LocaleUtil.isRightToLeft(getContext())) {
                velocityX = -velocityX;
            }

            if (velocityX < 0) {
                if (_currentTutorialPosition < _modelWithValidSteps.getTutorialSteps().size() - 1) {
                    // Next is hidden on the first step of a tutorial that is not forced, so a
                    // swipe cannot skip the "tell me more" prompt, but the fling is still
                    // consumed.
                    if (_nextButton.getVisibility() == View.VISIBLE) {
                        onNextClick();
                    }
                    return true;
                }
            } else if (velocityX > 0) {
                onBackClick();
                return true;
            }
            return false;
        }
    }

    /**
     * Returns the view's rectangle on screen, shifted up by the top of the window's visible display frame.
     */
    private static Rect getViewRect(View view) {
        // Example: a 200x50 view at screen (100, 300) with a display frame top of 80 gives
        // Rect(100, 220, 300, 270).
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        Rect actionBarRect = new Rect();
        view.getWindowVisibleDisplayFrame(actionBarRect);
        location[1] -= actionBarRect.top;

        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
