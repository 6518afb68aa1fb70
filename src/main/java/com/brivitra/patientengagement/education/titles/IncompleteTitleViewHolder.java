/*
 * Binds one education title to a row that shows its display name and its assigned date in long
 * month-date-year form, and passes taps on the whole row to the adapter's click listener.
 */
package com.brivitra.patientengagement.education.titles;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.models.EducationTitle;

class IncompleteTitleViewHolder extends RecyclerView.ViewHolder {
    private TextView titleLabel;
    private TextView assignedDateLabel;

    public IncompleteTitleViewHolder(View itemView) {
        super(itemView);
        this.titleLabel = (TextView)itemView.findViewById(R.id.title_label);
        this.assignedDateLabel = (TextView)itemView.findViewById(R.id.assigned_date_label);
    }

    public void bindTitle(final EducationTitle title, final TitlesAdapter.TitleClickListener listener) {
        Context context = this.itemView.getContext();
        // Both labels come from findViewById and are null if the inflated layout lacks that ID, so
        // each one is filled only when present.
        if (this.titleLabel != null) {
            this.titleLabel.setText(title.getDisplayName());
        }

        if (this.assignedDateLabel != null) {
            String dateString = DateUtil.getDateString(title.getTitleAssignedAt(), DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR);
            this.assignedDateLabel.setText(context.getString(R.string.wp_education_title_assigned_date_label, dateString));
        }

        // With a null listener this bind attaches no click handler, and a tap on the row does
        // nothing here.
        if (listener != null) {
            InstrumentationCallbacks.setOnClickListenerCalled(this.itemView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTitleClicked(title);
                }
            });
        }

    }
}
