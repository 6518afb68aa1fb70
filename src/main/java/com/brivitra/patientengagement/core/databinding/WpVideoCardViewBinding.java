/*
 * Binds the wp_video_card_view layout, whose root is a MyChartCardView, to typed fields. bind
 * casts the root, finds nine child views by id beneath it, and passes them to a private
 * constructor that stores them. Both inflate overloads build the layout and hand it to bind, so
 * any instance carries all ten view fields non-null. A missing child makes bind throw a
 * NullPointerException naming that id rather than return.
 */
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.ui.MyChartCardView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

/**
 * {@link ViewBinding} class for R.layout.wp_video_card_view
 */

public final class WpVideoCardViewBinding implements ViewBinding {
    @NonNull
    private final MyChartCardView rootView;

    /**
     * The same object as rootView, exposed as a public field so callers can reach the card without
     * calling getRoot.
     */
    @NonNull
    public final MyChartCardView wpVideoCardView;

    @NonNull
    public final LinearLayout wpVideoCollapseContainer;

    @NonNull
    public final CoreButton wpVideoCollapseRow;

    @NonNull
    public final LinearLayout wpVideoContainer;

    @NonNull
    public final MyChartTextView wpVideoDescription;

    @NonNull
    public final ImageView wpVideoIconImage;

    @NonNull
    public final ImageView wpVideoThumbnail;

    @NonNull
    public final MyChartTextView wpVideoTitle;

    @NonNull
    public final LinearLayout wpVideoWatchMoreContainer;

    @NonNull
    public final CoreButton wpVideoWatchMoreText;

    /**
     * Private; only bind calls it, after every child lookup has succeeded.
     */
    private WpVideoCardViewBinding(@NonNull MyChartCardView rootView,
            @NonNull MyChartCardView wpVideoCardView,
            @NonNull LinearLayout wpVideoCollapseContainer, @NonNull CoreButton wpVideoCollapseRow,
            @NonNull LinearLayout wpVideoContainer, @NonNull MyChartTextView wpVideoDescription,
            @NonNull ImageView wpVideoIconImage, @NonNull ImageView wpVideoThumbnail,
            @NonNull MyChartTextView wpVideoTitle,
            @NonNull LinearLayout wpVideoWatchMoreContainer, @NonNull CoreButton wpVideoWatchMoreText) {
        this.rootView = rootView;
        this.wpVideoCardView = wpVideoCardView;
        this.wpVideoCollapseContainer = wpVideoCollapseContainer;
        this.wpVideoCollapseRow = wpVideoCollapseRow;
        this.wpVideoContainer = wpVideoContainer;
        this.wpVideoDescription = wpVideoDescription;
        this.wpVideoIconImage = wpVideoIconImage;
        this.wpVideoThumbnail = wpVideoThumbnail;
        this.wpVideoTitle = wpVideoTitle;
        this.wpVideoWatchMoreContainer = wpVideoWatchMoreContainer;
        this.wpVideoWatchMoreText = wpVideoWatchMoreText;
    }

    @Override
    @NonNull
    public MyChartCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static WpVideoCardViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WpVideoCardViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false gives the root layout params for that container
        // without adding it; attachToParent true then adds it explicitly and requires a non-null
        // parent.
        View root = inflater.inflate(R.layout.wp_video_card_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in field order and stop at the first id not found, so only one missing view is
     * reported even if several are absent.
     */
    @NonNull
    public static WpVideoCardViewBinding bind(@NonNull View rootView) {
        // Stops at the first missing child view and reports its id.
        int id;
        missingId: {
            // The root is itself the card view, so it is taken by cast rather than looked up; this
            // runs before any child lookup, so a root of another type throws ClassCastException
            // before any missing id could be reported.
            MyChartCardView wpVideoCardView = (MyChartCardView) rootView;

            id = R.id.wp_video_collapse_container;
            LinearLayout wpVideoCollapseContainer = ViewBindings.findChildViewById(rootView, id);
            // Example: with no wp_video_collapse_container in the layout, id still equals
            // R.id.wp_video_collapse_container when the break leaves the block, and the exception
            // names that id.
            if (wpVideoCollapseContainer == null) {
                break missingId;
            }

            id = R.id.wp_video_collapse_row;
            CoreButton wpVideoCollapseRow = ViewBindings.findChildViewById(rootView, id);
            if (wpVideoCollapseRow == null) {
                break missingId;
            }

            id = R.id.wp_video_container;
            LinearLayout wpVideoContainer = ViewBindings.findChildViewById(rootView, id);
            if (wpVideoContainer == null) {
                break missingId;
            }

            id = R.id.wp_video_description;
            MyChartTextView wpVideoDescription = ViewBindings.findChildViewById(rootView, id);
            if (wpVideoDescription == null) {
                break missingId;
            }

            id = R.id.wp_video_icon_image;
            ImageView wpVideoIconImage = ViewBindings.findChildViewById(rootView, id);
            if (wpVideoIconImage == null) {
                break missingId;
            }

            id = R.id.wp_video_thumbnail;
            ImageView wpVideoThumbnail = ViewBindings.findChildViewById(rootView, id);
            if (wpVideoThumbnail == null) {
                break missingId;
            }

            id = R.id.wp_video_title;
            MyChartTextView wpVideoTitle = ViewBindings.findChildViewById(rootView, id);
            if (wpVideoTitle == null) {
                break missingId;
            }

            id = R.id.wp_video_watch_more_container;
            LinearLayout wpVideoWatchMoreContainer = ViewBindings.findChildViewById(rootView, id);
            if (wpVideoWatchMoreContainer == null) {
                break missingId;
            }

            id = R.id.wp_video_watch_more_text;
            CoreButton wpVideoWatchMoreText = ViewBindings.findChildViewById(rootView, id);
            if (wpVideoWatchMoreText == null) {
                break missingId;
            }

            // Reached only when all nine children were found; the root is passed twice, once as
            // the private rootView behind getRoot and once as the public wpVideoCardView.
            return new WpVideoCardViewBinding((MyChartCardView) rootView, wpVideoCardView,
                    wpVideoCollapseContainer, wpVideoCollapseRow, wpVideoContainer,
                    wpVideoDescription, wpVideoIconImage, wpVideoThumbnail, wpVideoTitle,
                    wpVideoWatchMoreContainer, wpVideoWatchMoreText);
        }
        // Converts the numeric id left by the failed lookup into its resource name for the
        // message; only lookups that break out reach this point, because success returns inside
        // the block.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
