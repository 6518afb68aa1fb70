/*
 * Binds the wp_tutorial_fragment layout to typed view references. bind looks up fifteen child
 * views by id under a RelativeLayout root, then passes them with the root to a private constructor
 * that stores them in final fields. Both inflate overloads build the layout from
 * R.layout.wp_tutorial_fragment and then go through bind, so every instance has all its fields
 * non-null. A layout lacking any required id makes bind throw instead of returning a partial
 * binding. Callers read views from the public fields and use getRoot as the view to display.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialProgressBar;

/**
 * {@link ViewBinding} class for R.layout.wp_tutorial_fragment
 */

public final class WpTutorialFragmentBinding implements ViewBinding {
    /**
     * Root of the inflated layout, kept private and reached only through getRoot; bind casts the
     * view it receives to RelativeLayout before it is stored here.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView tutorialBackButton;

    @NonNull
    public final CardView tutorialCard;

    @NonNull
    public final ImageView tutorialCloseButton;

    @NonNull
    public final ImageView tutorialDisplayIcon;

    @NonNull
    public final Button tutorialFinishButton;

    @NonNull
    public final ConstraintLayout tutorialGrayoutArea;

    @NonNull
    public final View tutorialGrayoutFullscreen;

    /**
     * The four guideline fields are required like every other view, so a layout that drops any one
     * of them fails in bind even though a Guideline draws nothing on screen.
     */
    @NonNull
    public final Guideline tutorialGrayoutRectangleBottomGuideline;

    @NonNull
    public final Guideline tutorialGrayoutRectangleLeftGuideline;

    @NonNull
    public final Guideline tutorialGrayoutRectangleRightGuideline;

    @NonNull
    public final Guideline tutorialGrayoutRectangleTopGuideline;

    @NonNull
    public final Button tutorialMoreHelpButton;

    @NonNull
    public final ImageView tutorialNextButton;

    @NonNull
    public final PETutorialProgressBar tutorialProgress;

    @NonNull
    public final TextView tutorialText;

    /**
     * Private, so an instance can only come from bind, which has already null-checked every
     * argument; it only assigns fields and does no lookups of its own.
     */
    private WpTutorialFragmentBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView tutorialBackButton, @NonNull CardView tutorialCard,
            @NonNull ImageView tutorialCloseButton, @NonNull ImageView tutorialDisplayIcon,
            @NonNull Button tutorialFinishButton, @NonNull ConstraintLayout tutorialGrayoutArea,
            @NonNull View tutorialGrayoutFullscreen,
            @NonNull Guideline tutorialGrayoutRectangleBottomGuideline,
            @NonNull Guideline tutorialGrayoutRectangleLeftGuideline,
            @NonNull Guideline tutorialGrayoutRectangleRightGuideline,
            @NonNull Guideline tutorialGrayoutRectangleTopGuideline,
            @NonNull Button tutorialMoreHelpButton, @NonNull ImageView tutorialNextButton,
            @NonNull PETutorialProgressBar tutorialProgress, @NonNull TextView tutorialText) {
        this.rootView = rootView;
        this.tutorialBackButton = tutorialBackButton;
        this.tutorialCard = tutorialCard;
        this.tutorialCloseButton = tutorialCloseButton;
        this.tutorialDisplayIcon = tutorialDisplayIcon;
        this.tutorialFinishButton = tutorialFinishButton;
        this.tutorialGrayoutArea = tutorialGrayoutArea;
        this.tutorialGrayoutFullscreen = tutorialGrayoutFullscreen;
        this.tutorialGrayoutRectangleBottomGuideline = tutorialGrayoutRectangleBottomGuideline;
        this.tutorialGrayoutRectangleLeftGuideline = tutorialGrayoutRectangleLeftGuideline;
        this.tutorialGrayoutRectangleRightGuideline = tutorialGrayoutRectangleRightGuideline;
        this.tutorialGrayoutRectangleTopGuideline = tutorialGrayoutRectangleTopGuideline;
        this.tutorialMoreHelpButton = tutorialMoreHelpButton;
        this.tutorialNextButton = tutorialNextButton;
        this.tutorialProgress = tutorialProgress;
        this.tutorialText = tutorialText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root gets no layout params from a container and is not attached
     * anywhere, so the caller must add getRoot to a hierarchy itself.
     */
    @NonNull
    public static WpTutorialFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WpTutorialFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so the root's layout params are built for that container, but
        // attachToRoot is false so adding happens below only on request; attachToParent true
        // requires a non-null parent, since addView is called on it.
        View root = inflater.inflate(R.layout.wp_tutorial_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Routing through bind means an inflated layout missing a required view throws here rather
        // than returning a binding.
        return bind(root);
    }

    /**
     * Works on any view that already holds this layout. The lookups run in a fixed order and the
     * first id not found ends the search, so when several views are missing only the earliest in
     * this order is reported.
     */
    @NonNull
    public static WpTutorialFragmentBinding bind(@NonNull View rootView) {
        // Stops at the first missing child view and reports its id.
        int id;
        // The labeled block lets each failed lookup jump straight to the error path, with id still
        // holding the id being searched, and skips the remaining lookups.
        missingId: {
            id = R.id.tutorialBackButton;
            ImageView tutorialBackButton = ViewBindings.findChildViewById(rootView, id);
            // Example: if the layout lacks tutorialBackButton, id is R.id.tutorialBackButton here,
            // the break jumps past the block, and the exception names that id.
            if (tutorialBackButton == null) {
                break missingId;
            }

            id = R.id.tutorialCard;
            CardView tutorialCard = ViewBindings.findChildViewById(rootView, id);
            if (tutorialCard == null) {
                break missingId;
            }

            id = R.id.tutorialCloseButton;
            ImageView tutorialCloseButton = ViewBindings.findChildViewById(rootView, id);
            if (tutorialCloseButton == null) {
                break missingId;
            }

            id = R.id.tutorialDisplayIcon;
            ImageView tutorialDisplayIcon = ViewBindings.findChildViewById(rootView, id);
            if (tutorialDisplayIcon == null) {
                break missingId;
            }

            id = R.id.tutorialFinishButton;
            Button tutorialFinishButton = ViewBindings.findChildViewById(rootView, id);
            if (tutorialFinishButton == null) {
                break missingId;
            }

            id = R.id.tutorial_grayout_area;
            ConstraintLayout tutorialGrayoutArea = ViewBindings.findChildViewById(rootView, id);
            if (tutorialGrayoutArea == null) {
                break missingId;
            }

            id = R.id.tutorial_grayout_fullscreen;
            View tutorialGrayoutFullscreen = ViewBindings.findChildViewById(rootView, id);
            if (tutorialGrayoutFullscreen == null) {
                break missingId;
            }

            id = R.id.tutorial_grayout_rectangle_bottom_guideline;
            Guideline tutorialGrayoutRectangleBottomGuideline = ViewBindings.findChildViewById(rootView, id);
            if (tutorialGrayoutRectangleBottomGuideline == null) {
                break missingId;
            }

            id = R.id.tutorial_grayout_rectangle_left_guideline;
            Guideline tutorialGrayoutRectangleLeftGuideline = ViewBindings.findChildViewById(rootView, id);
            if (tutorialGrayoutRectangleLeftGuideline == null) {
                break missingId;
            }

            id = R.id.tutorial_grayout_rectangle_right_guideline;
            Guideline tutorialGrayoutRectangleRightGuideline = ViewBindings.findChildViewById(rootView, id);
            if (tutorialGrayoutRectangleRightGuideline == null) {
                break missingId;
            }

            id = R.id.tutorial_grayout_rectangle_top_guideline;
            Guideline tutorialGrayoutRectangleTopGuideline = ViewBindings.findChildViewById(rootView, id);
            if (tutorialGrayoutRectangleTopGuideline == null) {
                break missingId;
            }

            id = R.id.tutorialMoreHelpButton;
            Button tutorialMoreHelpButton = ViewBindings.findChildViewById(rootView, id);
            if (tutorialMoreHelpButton == null) {
                break missingId;
            }

            id = R.id.tutorialNextButton;
            ImageView tutorialNextButton = ViewBindings.findChildViewById(rootView, id);
            if (tutorialNextButton == null) {
                break missingId;
            }

            id = R.id.tutorial_progress;
            PETutorialProgressBar tutorialProgress = ViewBindings.findChildViewById(rootView, id);
            if (tutorialProgress == null) {
                break missingId;
            }

            id = R.id.tutorialText;
            TextView tutorialText = ViewBindings.findChildViewById(rootView, id);
            if (tutorialText == null) {
                break missingId;
            }

            // Reached only when all fifteen lookups succeeded; the cast throws ClassCastException
            // if rootView is not a RelativeLayout, and that check happens only after every child
            // was found.
            return new WpTutorialFragmentBinding((RelativeLayout) rootView, tutorialBackButton,
                    tutorialCard, tutorialCloseButton, tutorialDisplayIcon, tutorialFinishButton,
                    tutorialGrayoutArea, tutorialGrayoutFullscreen,
                    tutorialGrayoutRectangleBottomGuideline, tutorialGrayoutRectangleLeftGuideline,
                    tutorialGrayoutRectangleRightGuideline, tutorialGrayoutRectangleTopGuideline,
                    tutorialMoreHelpButton, tutorialNextButton, tutorialProgress, tutorialText);
        }
        // getResourceName turns the numeric id into its readable name in package:type/entry form,
        // for example ending in id/tutorialCard, so the message shows which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
