/*
 * Holds a section-header row whose root view is itself the TextView; it is tinted once with the
 * theme's header color when built, and each bind sets its text from a string resource.
 */
package com.brivitra.patientengagement.education.titles;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;

class HeaderViewHolder extends RecyclerView.ViewHolder {
    private final TextView headerText;

    public HeaderViewHolder(TextView itemView, IPETheme theme) {
        super(itemView);
        this.headerText = (TextView)itemView;
        this.headerText.setTextColor(theme.getBrandedColor(this.itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
    }

    public void setHeaderText(int textResourceID) {
        this.headerText.setText(textResourceID);
    }
}
