package com.brivitra.patientengagement.todo.ptcreatedtasks;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.todo.R;

import java.text.NumberFormat;

/**
 * Dialog which allows users to choose how frequently their task should repeat.
 */
public class RepetitionDialog extends DialogFragment implements DialogInterface.OnClickListener {

  /**
   * The stored quantity is a count of days, so a two-week repeat is passed as 14 and 'once' takes
   * precedence over it.
   */
  public static RepetitionDialog newInstance(int repetition, boolean once) {
    RepetitionDialog dialog = new RepetitionDialog();
    Bundle bundle = new Bundle();
    bundle.putInt("RepetitionDialog.Quantity", repetition);
    bundle.putBoolean("RepetitionDialog.Once", once);
    dialog.setArguments(bundle);
    return dialog;
  }

  /**
   * Loads saved state or, if none exists, loads it from the fragment arguments instead.
   * @param savedInstanceState The saved bundle
   */
  private void loadState(@Nullable Bundle savedInstanceState) {
    // Saved state wins over the arguments because it holds the user's last picker choice after
    // recreation.
    if (!readState(savedInstanceState)) {
      readState(getArguments());
    }
  }

  /**
   * Sets up the dialog's picker displays
   */
  private void setupPickers() {
    // Setup the quantity picker
    quantityPicker.setMinValue(0);
    // Displayed values are set before the max value because NumberPicker rejects a max beyond the
    // displayed array; 30 labels give a range of 0 to 29.
    quantityPicker.setDisplayedValues(quantityLabels);
    quantityPicker.setMaxValue(quantityLabels.length - 1);
    quantityPicker.setFormatter(new NumberPicker.Formatter() {
      @Override
      public String format(int value) {
        // Picker index 0 shows "1", so a label is always one more than its index.
        return quantityLabels[value];
      }
    });
    quantityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
      @Override
      public void onValueChange(final NumberPicker picker, final int oldVal,
                                final int newVal) {
        // Index 0 means a quantity of one, so only indices above zero switch the unit labels to
        // plural.
        updateUnitLabels(newVal);
      }
    });

    // Setup the time unit picker
    unitPicker.setMinValue(0);
    unitPicker.setMaxValue(unitLabels.length - 1);
    unitPicker.setDisplayedValues(unitLabels);
    unitPicker.setFormatter(new NumberPicker.Formatter() {
      @Override
      public String format(int value) {
        // Format based on the displayed one.  If displayed unit is singular then format normally, otherwise use the plural array
        return unitPicker.getDisplayedValues()[value];
      }
    });
    unitPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
      @Override
      public void onValueChange(final NumberPicker picker, final int oldVal,
                                final int newVal) {
        // Changing the unit resets the quantity to its first entry and rebuilds its range.
        changeUnit(RepetitionUnit.getMode(newVal));
      }
    });
  }

  /**
   * Reloads settings from the provided bundle.
   * @param savedInstanceState The save bundle to read from or null if it does not exist.
   * @return True if the bundle was loaded or false if not.
   */
  private boolean readState(@Nullable Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return false;
    }
    // The quantity key decides whether the bundle counts as loaded; a bundle with only the once
    // flag is ignored and the arguments are read instead.
    if (savedInstanceState.containsKey("RepetitionDialog.Quantity")) {
      quantity = savedInstanceState.getInt("RepetitionDialog.Quantity");
      if (savedInstanceState.containsKey("RepetitionDialog.Once")) {
        once = savedInstanceState.getBoolean("RepetitionDialog.Once");
      }
      return true;
    }
    return false;
  }

  /**
   * Updates the unit labels to either be singular or plural depending upon the provided quantity
   * value.
   * @param quantityValue The new quantity value.
   */
  private void updateUnitLabels(int quantityValue) {
    // Index 0 stands for a quantity of one, so only higher indices use plural names.
    if (quantityValue > 0) {
      unitPicker.setDisplayedValues(pluralUnitLabels);
    } else {
      unitPicker.setDisplayedValues(unitLabels);
    }
    // Keeps quantity and once in step with the pickers after every label change.
    syncFromPickers();
  }

  /**
   * Configures the quantity range for the specified interval.
   * @param newUnit The new unit of measure.
   */
  private void configureQuantityRange(RepetitionUnit newUnit) {
    switch (newUnit) {
      case ONCE:
        // Max is lowered before the one-entry blank label array is set, since displayed values
        // longer than the range are not allowed.
        quantityPicker.setMaxValue(0);
        quantityPicker.setMinValue(0);
        quantityPicker.setDisplayedValues(blankLabels);
        quantityPicker.setValue(0);
        quantityPicker.setEnabled(false);
        break;
      case DAY:
      case WEEK:
        // Labels are restored before the max is raised so the range never exceeds the displayed
        // array.
        quantityPicker.setDisplayedValues(quantityLabels);
        quantityPicker.setMinValue(0);
        // Days run 1 to 30 and weeks 1 to 4, as index 29 maps to 30 and index 3 maps to 4.
        quantityPicker.setMaxValue(newUnit == RepetitionUnit.DAY ? 29 : 3);
        quantityPicker.setValue(0);
        quantityPicker.setEnabled(true);
        break;
      default:
    }
  }

  /**
   * Updates the quantity picker's labels to represent the given recurrence unit.
   * @param newUnit The new repetition unit.
   */
  private void changeUnit(RepetitionUnit newUnit) {
    configureQuantityRange(newUnit);
    updateUnitLabels(quantityPicker.getValue());
  }

  /**
   * Attempts to get a {@link RepetitionListener} from the target fragment.
   * @return The listener or null if it does not exist.
   */
  @Nullable
  private RepetitionListener getListener() {
    Fragment target = getTargetFragment();
    if (target instanceof RepetitionListener) {
      return (RepetitionListener) target;
    }
    return null;
  }

  /**
   * Updates the fields of repetition, once, etc. based upon the displayed values of the quantity
   * and unit picker.
   * @param quantityValue The new quantity value.
   * @param unitValue The unit of time measurement.
   */
  private void updateRepetition(int quantityValue, int unitValue) {
    // First, we need to figure out what the user selected and set values accordingly
    switch (RepetitionUnit.getMode(unitValue)) {
      case ONCE:
        once = true;
        // A one-time task still reports a quantity of 1, so callers must check once first.
        quantity = 1;
        break;
      case DAY:
        once = false;
        quantity = (quantityValue + 1);
        break;
      case WEEK:
        once = false;
        // Weeks are stored as days, so index 1 (two weeks) gives (1 + 1) * 7 = 14.
        quantity = (quantityValue + 1) * 7;
        break;
      default:
    }
  }

  /**
   * Reference to the number of units (1,2,3,...) to be repeated.
   */
  private NumberPicker quantityPicker;
  /**
   * The unit of measurement for quantity (Once, Day, Week, etc.).
   */
  private NumberPicker unitPicker;
  /**
   * The quantity of times to be repeated.
   */
  private int quantity;
  /**
   * Whether the user has selected 'once' for their timing.
   */
  private boolean once;
  /**
   * The format which numbers will be formatted in based on the user's language/region.
   */
  private final NumberFormat numberFormat = NumberFormat.getInstance();
  /**
   * The labels for the quantity picker.
   */
  private static final String[] quantityLabels = new String[30];
  /**
   * The singular labels for the unit picker.
   */
  private static final String[] unitLabels = new String[] {"Once", "Day", "Week"};
  /**
   * The plural labels for the unit picker.
   */
  private static final String[] pluralUnitLabels = new String[] {"Once", "Days", "Weeks"};
  /**
   * Blank labels to be used when {@link #unitPicker} displays {@link #unitLabels}{@code [0]}.
   */
  private static final String[] blankLabels = new String[] {" "};

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    loadState(savedInstanceState);

    // Load the number labels in this.
    // Load 1-quantityLabels.length into the numbers (e.g. 1, 2, 3, ...)
    for (int i = 1; i <= quantityLabels.length; i++) {
      // Formatted with the user's locale, so digits may differ from ASCII; index 0 holds "1" and
      // index 29 holds "30".
      quantityLabels[i - 1] = numberFormat.format(i);
    }

    if (getContext().getResources() != null) {
      // These arrays are static, so the localized strings replace the English defaults for every
      // instance of the dialog.
      unitLabels[RepetitionUnit.ONCE.getValue()] = getContext().getResources().getString(R.string.wp_todo_patientcreatedtask_create_no_recurrence);
      pluralUnitLabels[RepetitionUnit.ONCE.getValue()] = getContext().getResources().getString(R.string.wp_todo_patientcreatedtask_create_no_recurrence);
      unitLabels[RepetitionUnit.DAY.getValue()] = getContext().getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_days, 1);
      pluralUnitLabels[RepetitionUnit.DAY.getValue()] = getContext().getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_days, 2);
      unitLabels[RepetitionUnit.WEEK.getValue()] = getContext().getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_weeks, 1);
      pluralUnitLabels[RepetitionUnit.WEEK.getValue()] = getContext().getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_weeks, 2);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View layout = getActivity().getLayoutInflater().inflate(R.layout.wp_pct_repetition, null);
    // Inflate the number picker into a layout to place it in the AlertDialog
    quantityPicker = (NumberPicker) layout.findViewById(R.id.pctDetailNumberSpinner);
    unitPicker = (NumberPicker) layout.findViewById(R.id.pctDetailUnitSpinner);

    setupPickers();

    // Runs after setupPickers so the ranges and labels exist before the values are chosen.
    selectInitialValues();

    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
    dialogBuilder.setPositiveButton(R.string.wp_generic_ok, this);
    dialogBuilder.setNegativeButton(R.string.wp_todo_personalize_timepicker_cancel, this);
    // Dismissal also fires after the OK or Cancel buttons, so a listener may be told twice.
    dialogBuilder.setOnDismissListener(this);
    dialogBuilder.setView(layout);
    return dialogBuilder.create();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    if (getListener() != null) {
      syncFromPickers();
      getListener().onRepetitionDismissed(quantity, once);
    }
  }

  /**
   * Syncs the internal variables with their values in the pickers.
   */
  private void syncFromPickers() {
    updateRepetition(quantityPicker.getValue(), unitPicker.getValue());
  }

  /**
   * Configures the unit, quantity, etc. pickers to represent the appropriate values based upon
   * the setting of the {@link #once} and {@link #quantity} fields.
   */
  private void selectInitialValues() {
    if (once) {
      unitPicker.setValue(RepetitionUnit.ONCE.getValue());
      configureQuantityRange(RepetitionUnit.getMode(unitPicker.getValue()));
    } else if (quantity % 7 == 0) {
      configureQuantityRange(RepetitionUnit.WEEK);
      // Reverses the stored value, so 21 days becomes index 2, shown as 3 weeks.
      quantityPicker.setValue((quantity / 7) - 1);
      unitPicker.setValue(RepetitionUnit.WEEK.getValue());
    } else {
      configureQuantityRange(RepetitionUnit.DAY);
      // Quantity must be between 1 and 30 here, or the picker will clamp it.
      quantityPicker.setValue(quantity - 1);
      unitPicker.setValue(RepetitionUnit.DAY.getValue());
    }
    // Fixes the plural labels and syncs the fields with the chosen values.
    updateUnitLabels(quantityPicker.getValue());
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      syncFromPickers();
      if (getListener() != null) {
        getListener().onRepetitionConfirmed(quantity, once);
      }
    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
      syncFromPickers();
      if (getListener() != null) {
        getListener().onRepetitionDismissed(quantity, once);
      }
    }
  }

  /**
   * Indicates the interval at which a task should repeat.
   */
  public enum RepetitionUnit {
    ONCE(0),
    DAY(1),
    WEEK(2);

    private int _value;

    /**
     * Sets the value of the unit to be used with the {@link NumberPicker}.
     * @param value The relative position of the unit.
     */
    RepetitionUnit(int value) {
      this._value = value;
    }

    /**
     * Returns the unit representing the provided value.
     * @param value The provided value to get the unit from.
     * @return The repetition interval.
     */
    public static RepetitionUnit getMode(int value) {
      // Any value other than 0 or 1 maps to WEEK.
      switch(value) {
        case 0:
          return ONCE;
        case 1:
          return DAY;
        default:
          return WEEK;
      }
    }

    /**
     * Gets the value of this unit.
     * @return The value of this unit.
     */
    public int getValue() {
      return _value;
    }
  }

  /**
   * Callback interface to retrieve selected repetition.
   */
  public interface RepetitionListener {
    void onRepetitionDismissed(int quantity, boolean once);
    void onRepetitionConfirmed(int quantity, boolean once);
  }

  @Override
  public void onResume() {
    InstrumentationCallbacks.onResumeCalled(this);
    super.onResume();
  }

  @Override
  public void onPause() {
    InstrumentationCallbacks.onPauseCalled(this);
    super.onPause();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // Only these two fields are saved; picker positions are rebuilt from them when the dialog is
    // created again.
    savedInstanceState.putInt("RepetitionDialog.Quantity", quantity);
    savedInstanceState.putBoolean("RepetitionDialog.Once", once);
  }

  @Override
  public void onStart() {
    InstrumentationCallbacks.onStartCalled(this);
    super.onStart();
  }

  @Override
  public void onStop() {
    InstrumentationCallbacks.onStopCalled(this);
    super.onStop();
  }
}
