package com.brivitra.patientengagement.todo.shared;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.todo.R;

import java.util.Calendar;

/**
 * Dialog builder for a date picker that clamps choices to optional day-based limits.
 */
public class DatePickerBuilder extends AlertDialog.Builder {

  private Calendar minDate;
  private Calendar maxDate;
  private DatePicker.OnDateChangedListener dateChangedListener;
  private Calendar initialDate;

  public DatePickerBuilder(
      Context context) { //builds an AlertDialog that contains a date picker UI element
    super(context);
  }

  /**
   * Requires initialDate, since its time zone is used; out-of-range dates snap back to the limit
   * without notifying the listener.
   */
  private void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    Calendar currentCalendar = Calendar.getInstance(initialDate.getTimeZone(),
        LocaleUtil.getFormatterLocale()); //instantiates calendar variables using locale formatting
    // Clearing removes the time of day, so only whole dates are compared with the limits.
    currentCalendar.clear();
    currentCalendar.set(year, monthOfYear, dayOfMonth);
    if (!isAfterMinDate(currentCalendar)) { //cannot select a date that is before minimum
      view.updateDate(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate
          .get(Calendar.DAY_OF_MONTH)); //sets view to minimum date after invalid selection
    } else if (!isBeforeMaxDate(
        currentCalendar)) { //cannot select a date that is beyond maximum
      view.updateDate(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate
          .get(Calendar.DAY_OF_MONTH)); //sets view to maximum date after invalid selection
    } else if (dateChangedListener != null) {
      dateChangedListener.onDateChanged(view, year, monthOfYear, dayOfMonth);
    }
  }

  public boolean isAfterMinDate(Calendar newDate) {
    // The comparison is inclusive: a date equal to minDate is allowed.
    return minDate == null || !minDate.after(
        newDate); //validates that date is not before the minimum date
  }

  public boolean isBeforeMaxDate(Calendar newDate) {
    return maxDate == null || !maxDate.before(
        newDate); //validates that date does not exceed the maximum date
  }

  public void setInitialDate(Calendar date) { //a valid initial value must be set before creating the date picker dialog
    initialDate = date;
  }

  public void setMinDate(Calendar date) {
    if (date != null) { //sets an optional lower limit to the dates that can be selected
      // Copies only the date part, so the limit is midnight at the start of that day.
      minDate = Calendar.getInstance(date.getTimeZone(), LocaleUtil.getFormatterLocale());
      minDate.clear();
      minDate.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    } else {
      minDate = null;
    }
  }

  public void setMaxDate(Calendar date) {
    if (date != null) { //sets an optional upper limit to the dates that can be selected
      maxDate = Calendar.getInstance(date.getTimeZone(), LocaleUtil.getFormatterLocale());
      maxDate.clear();
      maxDate.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
      // Example: a maximum of 5 June becomes 5 June 23:59:59.999, so any time on the 5th is still
      // within the limit.
      maxDate.add(Calendar.DAY_OF_MONTH, 1); //adds one day to allow user to select selected maximum
      maxDate.add(Calendar.MILLISECOND, -1); //and then subtracts one millisecond so the maximum is the last moment of that day
    } else {
      maxDate = null;
    }
  }

  public void setOnDateChangedListener(DatePicker.OnDateChangedListener dateChangedListener) {
    this.dateChangedListener = dateChangedListener;
  }

  @Override
  public AlertDialog create() {
    AlertDialog dialog
        = super.create(); //creates alert dialog that will contain the date picker UI
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    FrameLayout root = new FrameLayout(getContext());
    View datePickerDialogView //inflates the date picker dialog layout
        = inflater.inflate(R.layout.wp_date_picker_dialog, root, false);
    dialog
        .setView(datePickerDialogView); //designates current view instance as the datepicker dialog
    DatePicker datePicker
        = (DatePicker) datePickerDialogView.findViewById(R.id.wp_datepickerdialog_datepicker);
    datePicker.init(initialDate.get(Calendar.YEAR), //sets initial year to be selected
        initialDate.get(Calendar.MONTH), //sets initial month to be selected
        initialDate.get(Calendar.DAY_OF_MONTH), //sets initial day to be selected
        this::onDateChanged); //registers date changed listener to date picker dialog view
    if (minDate != null) { //only applies a minimum value if it is not null
      datePicker.setMinDate(minDate.getTimeInMillis()); //sets minimum date on date picker
    }
    if (maxDate != null) { //only applies a maximum value if it is not null
      datePicker.setMaxDate(maxDate.getTimeInMillis());
    }
    return dialog; //returns completed date picker dialog
  }

}
