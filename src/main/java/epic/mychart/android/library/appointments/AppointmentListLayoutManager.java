/*
 * A linear layout manager for the appointment list that turns off predictive item animations. In
 * every other respect it behaves as LinearLayoutManager, and both constructors pass straight
 * through.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class AppointmentListLayoutManager extends LinearLayoutManager
{

    public AppointmentListLayoutManager(Context context) {
        super(context);
    }

    public AppointmentListLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
