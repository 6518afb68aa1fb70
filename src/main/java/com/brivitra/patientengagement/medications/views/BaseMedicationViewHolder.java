/*
 * Common base that the medication cell holders extend; it only passes the item view to
 * RecyclerView.ViewHolder.
 */
package com.brivitra.patientengagement.medications.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseMedicationViewHolder extends RecyclerView.ViewHolder {
    public BaseMedicationViewHolder(View itemView) {
        super(itemView);
    }
}
