/*
 * Binds one row of the titles list. It shows the title's name and a date line, tints a checkmark
 * with the theme, and forwards a click on the row to the listener with that row's title.
 */
package com.brivitra.patientengagement.education.titles;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.models.EducationTitle;

class TitleViewHolder extends RecyclerView.ViewHolder {
    private TextView titleLabel;
    private TextView completedDateLabel;

    public TitleViewHolder(@NonNull View itemView, IPETheme theme) {
        super(itemView);

        ImageView checkmark = itemView.findViewById(R.id.checkmark);
        // The theme is used without a null check, so callers must pass one. The checkmark takes
        // the positive-button color.
        int color = theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
        checkmark.setColorFilter(color);

        titleLabel = itemView.findViewById(R.id.title_label);
        completedDateLabel = itemView.findViewById(R.id.completed_date_label);
    }

    public void bind(final EducationTitle title, @Nullable final TitlesAdapter.TitleClickListener listener) {
        Context context = itemView.getContext();

        if(titleLabel != null){
            titleLabel.setText(title.getDisplayName());
        }

        if(completedDateLabel != null){
            // A completion date, when set, is shown in place of the assigned date. Either date is
            // formatted in long month-day-year style and placed into the matching string resource.
            if(title.getTitleCompletedAt() != null){
                String translation = DateUtil.getDateString(title.getTitleCompletedAt(), DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR);
                String s = context.getString(R.string.wp_education_title_completed, translation);
                completedDateLabel.setText(s);
            }
            else {
                String translation = DateUtil.getDateString(title.getTitleAssignedAt(), DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR);
                String s = context.getString(R.string.wp_education_title_assigned_date_label, translation);
                completedDateLabel.setText(s);
            }
        }

        // A null listener sets no handler here, so a recycled row keeps whatever click handler an
        // earlier bind gave it.
        if (listener != null) {
            InstrumentationCallbacks.setOnClickListenerCalled(itemView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTitleClicked(title);
                }
            });
        }
    }
}
