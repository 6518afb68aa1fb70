/*
 * Shows one event as a row in a timeline list. The constructor caches the child views. bind sizes
 * the row, toggles the separator and the section header, starts loading the person's image through
 * a callback, fills in the labels and then applies either a dimmed style for old items or the
 * normal style. Rows are recycled, so each style branch resets the background, the dotted line's
 * drawable, background and alpha, and both font ramps. This keeps a previous binding's style from
 * leaking into the next. getScaledRowHeight supplies the row's width in dp, grown with the system
 * font scale.
 */
package com.brivitra.patientengagement.happeningsoon.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.interfaces.HappeningSoonEvent;

public class TimelineEventViewHolder extends RecyclerView.ViewHolder {
    /**
     * The item view itself; every child lookup and every layout change goes through it.
     */
    private final View rootView;

    private ImageView icon;
    private MyChartTextView nameLabel;
    private MyChartTextView timeLabel;
    private MyChartTextView sectionHeaderLabel;
    private ImageView dottedLine;
    private View timelineSeparator;

    private void bindViews() {
        icon = rootView.findViewById(R.id.event_icon);
        nameLabel = rootView.findViewById(R.id.name_label);
        timeLabel = rootView.findViewById(R.id.time_label);
        sectionHeaderLabel = rootView.findViewById(R.id.section_header_label);
        dottedLine = rootView.findViewById(R.id.dotted_line);
        timelineSeparator = rootView.findViewById(R.id.timeline_separator);
    }


    /**
     * theme and context must be non-null, since theme is used for the dotted line on every call
     * and context.getPatient() is always called. The Boolean flags are unboxed in the if tests, so
     * a null flag throws NullPointerException.
     */
    public void bind(HappeningSoonEvent event,
                     Boolean isOldItem,
                     IPETheme theme,
                     Boolean showSectionHeader,
                     Boolean showSeparator,
                     String sectionHeader,
                     int boundHeight,
                     PatientContext context) {


        Context localContext = rootView.getContext();
        // The width comes from the scaled row height converted from dp to pixels. The height is
        // the caller's boundHeight, already in pixels. For example, a font scale of 1.3 gives
        // 156dp of width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int)UiUtil.convertDPtoPX(localContext, getScaledRowHeight(localContext)),
                boundHeight
        );
        rootView.setLayoutParams(params);

        if (showSeparator) {
            timelineSeparator.setVisibility(View.VISIBLE);
            timelineSeparator.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            // An alpha of 51 out of 255 draws the header text color at about 20% opacity.
            timelineSeparator.getBackground().setAlpha(51);
        } else {
            timelineSeparator.setVisibility(View.GONE);
        }

        sectionHeaderLabel.setText(sectionHeader);
        if (showSectionHeader) {
            sectionHeaderLabel.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the header's space, so rows line up whether or not
            // they start a section.
            sectionHeaderLabel.setVisibility(View.INVISIBLE);
        }

        // The image is only requested when there is a patient. Otherwise the icon keeps whatever
        // drawable it already had. The result arrives later through setIcon.
        if (context.getPatient() != null){
            event.loadPersonImage(localContext, context.getPatient(), this::setIcon);
        }

        nameLabel.setText(event.getLocation(localContext));
        timeLabel.setText(event.getTimeText(localContext));

        dottedLine.setColorFilter(theme.getBrandedColor(localContext, IPETheme.BrandedColor.TINT_COLOR));

        // Old items get a grey background at alpha 25 (about 10%). The dashed drawable is replaced
        // by a solid tint fill at half opacity, and both labels use the subtle font. The early
        // return stops the normal style below from overriding this.
        if (isOldItem){
            int oldStartColor = rootView.getResources().getColor(R.color.wp_Grey69, null);
            rootView.setBackgroundColor(oldStartColor);
            rootView.getBackground().setAlpha(25);
            dottedLine.setImageDrawable(null);
            dottedLine.setBackgroundColor(theme.getBrandedColor(localContext, IPETheme.BrandedColor.TINT_COLOR));
            dottedLine.setAlpha(0.5f);
            nameLabel.setFontRamp(FontRamp.Subtle);
            timeLabel.setFontRamp(FontRamp.Subtle);
            return;
        }

        // This normal style undoes every property the old-item branch sets, so a recycled row that
        // was old renders as current.
        int clearColor = rootView.getResources().getColor(R.color.wp_Clear, null);
        rootView.setBackgroundColor(clearColor);
        dottedLine.setImageDrawable(ResourcesCompat.getDrawable(rootView.getResources(), R.drawable.dashed_line, null));
        dottedLine.setBackgroundColor(clearColor);
        dottedLine.setAlpha(1.0f);
        nameLabel.setFontRamp(FontRamp.Body);
        timeLabel.setFontRamp(FontRamp.Body);

    }
    private void setIcon(Drawable drawable) {
        this.icon.setImageDrawable(drawable);
    }
    /**
     * Returns 120 unless the font scale is above 1, so smaller fonts never shrink the row. For
     * example, fontScale 1.5 gives 180 and 0.85 gives 120. A null context, resources or
     * configuration also falls back to 120.
     */
    public static float getScaledRowHeight(Context context) {
        float eventRowHeight = 120f;
        if (context == null || context.getResources() == null) {
            return eventRowHeight;
        }

        if (context.getResources().getConfiguration() == null) {
            return eventRowHeight;
        }

        if (context.getResources().getConfiguration().fontScale > 1f) {
            return eventRowHeight * context.getResources().getConfiguration().fontScale;
        }

        return eventRowHeight;
    }
    /**
     * rootView must be assigned before bindViews, which searches through it.
     */
    public TimelineEventViewHolder(View view) {
        super(view);

        rootView = view;
        bindViews();
    }

}
