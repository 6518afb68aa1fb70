package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {
    private boolean clickPerformed = false;
    AdapterView.OnItemSelectedListener itemSelectedListener;
    private SpinnerEventsListener spinnerEventsListener;

    public interface SpinnerEventsListener {
        void onSpinnerOpened();

        void onSpinnerClosed();
    }



    public CustomSpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

    }
    public void setSpinnerEventsListener(SpinnerEventsListener onSpinnerEventsListener) {
        spinnerEventsListener = onSpinnerEventsListener;
    }



    @Override
    public boolean performClick() {
        clickPerformed = true;
        if (spinnerEventsListener != null) {
            spinnerEventsListener.onSpinnerOpened();
        }
        return super.performClick();
    }

    /**
     * Tells the listener that the spinner's popup has closed (the spinner reports no such event
     * itself, so the screen calls this when it gets the focus back).
     */
    public void performClosedEvent() {
        clickPerformed = false;
        if (spinnerEventsListener != null) {
            spinnerEventsListener.onSpinnerClosed();
        }
    }


    /**
     * Whether the user has opened the spinner (clicked it) and it has not closed since.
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
