package epic.mychart.android.library.graphics;

import java.util.ArrayList;

/**
 * Told which insulin delivery reasons the legend's switches select.
 */
public interface SelectionListener {
    void setInsulinReasonFilter(ArrayList filterList);
}
