package epic.mychart.android.library.healthsummary;

import android.view.View;

/**
 * A view holder for the no immunizations notice.
 */
public class NoImmunizationsViewHolder extends HealthSummaryViewHolder {

    /**
     * The notice row binds nothing; the holder only exists so the layout can be recycled.
     */
    public NoImmunizationsViewHolder(View view) {
        super(view);
    }
}
