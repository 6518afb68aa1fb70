/*
 * Shows a single patient-goals card in a RecyclerView when goal data exists and the section isn't
 * hidden, and no rows otherwise. Each new holder gets the adapter's context, and every bind hands
 * it the same PersonalNotesInfo, since position is ignored.
 */
package epic.mychart.android.library.healthsummary

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import epic.mychart.android.library.R

/**
 * @suppress
 */
internal class PatientGoalsAdapter(
    private val context: Context,
    private val personalNotesInfo: PersonalNotesInfo?,
    private val hidden: Boolean
) : RecyclerView.Adapter<PatientGoalsViewHolder>() {

    override fun onBindViewHolder(holder: PatientGoalsViewHolder, position: Int) {
        holder.bindNotes(personalNotesInfo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PatientGoalsViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.wp_patient_goals, parent, false)
        return PatientGoalsViewHolder(view, context)
    }

    /**
     * A null info yields zero rows, so this adapter never binds a holder with null even though
     * bindNotes would handle it.
     */
    override fun getItemCount() =
        if (personalNotesInfo == null || hidden) 0 else 1

}
