package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {
    private boolean clickPerformed = false;
    AdapterView.OnItemSelectedListener itemSelectedListener;

    public interface SpinnerEventsListener {

    }



    public CustomSpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

    }
    public void setSpinnerEventsListener(SpinnerEventsListener onSpinnerEventsListener) {
         //default implementation
    }



    @Override
    public boolean performClick() {
        clickPerformed = true;
        return super.performClick();
    }


    /**
     * Whether the user has opened the spinner (clicked it) at least once.
     */
    public boolean hasBeenOpened() {
        return clickPerformed;
    }

    public void setOnItemSelectedEvenIfUnchangedListener(
            AdapterView.OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    /**
     * Unlike the usual selection listener, this one is called on every setSelection, even when the
     * position is unchanged, and it receives null views and an id of 0.
     */
    @Override
    public void setSelection (int position)
    {
        super.setSelection(position);
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(null, null, position, 0);
        }
    }


}
