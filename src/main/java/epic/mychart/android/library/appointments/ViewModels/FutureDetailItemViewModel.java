package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;

/**
 * Base class for future-appointment detail items. The button, texts and display state are
 * published through observables. The loading and actionComplete flags decide which state a restore
 * or a finished load returns to.
 */
public abstract class FutureDetailItemViewModel {

    /**
     * Loading state for detail items.
     */
    public enum State {
        DISPLAYING_BUTTON,
        LOADING,
        ACTION_COMPLETE
    }

    private final PEChangeObservable primaryText = new PEChangeObservable<>(null);
    private final PEChangeObservable secondaryText = new PEChangeObservable<>(null);
    private final PEChangeObservable buttonObservable = new PEChangeObservable<>(null);
    private final PEChangeObservable stateObservable = new PEChangeObservable<>(State.DISPLAYING_BUTTON);
    private boolean actionComplete = false;
    private boolean loading = false;

    /**
     * Reset the detail item view model. Sets the primary and secondary text to null, and the state
     * to LOADING.
     */
    public void reset() {
        setPrimaryText(null);
        setSecondaryText(null);
        setState(State.LOADING);
        // Only actionComplete is cleared here. The loading flag is kept, so a load still in
        // progress is not forgotten by a reset.
        actionComplete = false;
    }

    /**
     * Sets the primary text.
     * @param text - The text to set.
     */
    public void setPrimaryText(DisplayText text) {
        primaryText.setValue(text);
    }


    /**
     * Gets the primary text to display.
     * @return The primary text.
     */
    public PEChangeObservable getPrimaryText() {
        return primaryText;
    }
    /**
     * Sets the secondary text.
     * @param text - The text to set.
     */
    public void setSecondaryText(DisplayText text) {
        secondaryText.setValue(text);
    }

    /**
     * Gets the secondary text.
     * @return The secondary text.
     */
    public PEChangeObservable getSecondaryText() {
        return secondaryText;
    }

    /**
     * Sets the button with an image and text.
     * @param button - The button view model.
     */
    public void setButton(IconTextButtonViewModel button) {
        buttonObservable.setValue(button);
    }

    public PEChangeObservable getButton() {
        return buttonObservable;
    }

    /**
     * Sets the detail item state.
     * @param state - The state to set.
     */
    public void setState(State state) {
        stateObservable.setValue(state);
    }

    /**
     * Gets the state of the detail item.
     * @return The state.
     */
    public PEChangeObservable getState() {
        return stateObservable;
    }

    /**
     * Sets the state to ACTION_COMPLETE.
     */
    public void completeAction() {
        setState(State.ACTION_COMPLETE);
        // Because the flag is recorded, a later finishLoading returns to ACTION_COMPLETE rather
        // than showing the button again.
        actionComplete = true;
    }

    /**
     * Restore the button state. If loading is currently happening, set the state to LOADING.
     * Otherwise, set the state to DISPLAYING_BUTTON. Clears the action complete flag.
     */
    public void restoreState() {
        // While a load is active, LOADING stays on screen even after the button is restored.
        setState(loading ? State.LOADING : State.DISPLAYING_BUTTON);
        actionComplete = false;
    }

    /**
     * Start the loading state.
     */
    public void startLoading() {
        setState(State.LOADING);
        loading = true;
    }

    /**
     * Finish the loading. If the action is complete, set the state to ACTION_COMPLETE.  Otherwise,
     * set the state to DISPLAYING_BUTTON.
     */
    public void finishLoading() {
        // Ends loading in whichever state was last chosen: ACTION_COMPLETE if completeAction ran
        // since the last reset or restore, otherwise DISPLAYING_BUTTON.
        setState(actionComplete ? State.ACTION_COMPLETE : State.DISPLAYING_BUTTON);
        loading = false;
    }
}
