package com.brivitra.patientengagement.homepage.menu.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.menu.IMenuItem;

/**
 * this class is a LinearLayout meant to represent a row, or entry, in some sort of menu view
 * it contains an ImageLoaderImageView, as well as two MyChartTextView elements.
 */
public class MenuRowView extends LinearLayout{

    private MyChartTextView titleText;
    private MyChartTextView subtitleText;
    private ImageLoaderImageView icon;
    private View spacer;

    private void initViews(){
        titleText = (MyChartTextView)findViewById(R.id.wp_menu_row_text);
        icon = (ImageLoaderImageView)findViewById(R.id.wp_menu_row_image);
        spacer = findViewById(R.id.wp_menu_row_spacer);
        subtitleText = (MyChartTextView) findViewById(R.id.wp_menu_row_subtext);
    }

    public MenuRowView(Context context) {
        super(context);
    }

    public MenuRowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuRowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * populate this view with data from a menu row item
     * @param row the item containing the data that will populate this MenuRowView
     * @param hideSpacer whether the spacer below the row is hidden
     * @param person the person whose color tints the icon
     */

    public void bindRow(MenuRowItem row, boolean hideSpacer, final IPEPerson person){
        // Views are looked up on the first bind only; titleText being null marks that lookup as
        // not yet done.
        if(titleText == null){
            initViews();
        }

        titleText.setText(row.getDisplayText());

        // A null, empty or whitespace-only subtitle hides the subtitle view with GONE, so it takes
        // no space; otherwise it is shown again, which matters when a row view is reused.
        if (StringUtils.isNullOrWhiteSpace(row.getSubDisplayText())) {
            subtitleText.setVisibility(View.GONE);
        } else {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(row.getSubDisplayText());
        }

        //set the image based on the row's icon.
        final IImageDataSource imageDataSource = row.getIcon(icon.getContext());
        // With no icon the view keeps its space, so text in rows with and without icons starts at
        // the same offset.
        if(imageDataSource == null){
            //invisible so that subtext roughly aligns at the left
            icon.setVisibility(View.INVISIBLE);
        }
        else {
            icon.setVisibility(View.VISIBLE);
            // Every visibility branch is set explicitly because a reused row may have been hidden
            // by an earlier bind.
            icon.setImage(imageDataSource, null, null, null, new ImageLoaderImageView.IImageProcessor() {
                @Override
                public Drawable processImage(BitmapDrawable image) {
                    // The loaded bitmap is tinted with the person's color after loading, and the
                    // same drawable is returned.
                    UiUtil.colorifyDrawable(image, person.getColor(MenuRowView.this.getContext()));
                    return image;
                }
            });
        }

        //show the spacer unless it is to be hidden.
        spacer.setVisibility(hideSpacer ? View.GONE : View.VISIBLE);
    }

    public interface MenuRowItem {
        CharSequence getDisplayText();
        CharSequence getSubDisplayText();
        IImageDataSource getIcon(Context context);
        IMenuItem getFeature();

        /**
         * @return the description text of a matched menu item.
         */
        String getMatchedDescription();
    }
}
