/*
 * Base row holder for care-team lists: an adapter can bind any item through one untyped bind call
 * plus the patient context.
 */
package com.brivitra.patientengagement.careteam.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;

public abstract class ListItemViewHolder extends RecyclerView.ViewHolder {
    public abstract void bind(Object item, PatientContext context);
    public ListItemViewHolder(View itemView) {
        super(itemView);
    }
}
