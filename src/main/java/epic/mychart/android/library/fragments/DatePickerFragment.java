/*
 * Shows a date-picker dialog built with DatePickerDialogBuilder and reports the user's choice to
 * the hosting activity, which must implement DatePickerListener. A default year, month and day
 * seed the picker, and any negative part is filled from today. onDateChanged tracks the picked
 * date in the selected fields, and the button handler sends either that date or -1 for every part
 * to the listener. Configuration and selection are written to the saved-state bundle and read back
 * in onCreate, so values set through the setters survive recreation through the no-argument
 * constructor. On dismissal the listener, if still held, receives onDatePickerCancelled and is
 * then released.
 */
package epic.mychart.android.library.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.DatePickerDialogBuilder;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * An extension of DialogFragment, used to create a date picker via DatePickerDialogBuilder
 */
public class DatePickerFragment extends DialogFragment implements DatePicker.OnDateChangedListener, DialogInterface.OnClickListener
{
   /**
    * Implemented by the hosting activity, which onAttach casts to this type; the boolean result of
    * onDateSelected is not read by this class.
    */
   public interface DatePickerListener
   {
      /**
       * month is zero-based, as in Calendar and DatePicker; year, month and day are all -1 when
       * the negative button is clicked.
       */
      boolean onDateSelected(DatePickerFragment fragment, int year, int month, int day);
      /**
       * Called from onDismiss while a listener is still held.
       */
      void onDatePickerCancelled();
   }

   /**
    * The different allowed date types that we're currently allowing with this fragment.
    */
   public enum AllowedDateType
   {
      /**
       * Applied in onCreateDialog: All sets no bound, Past caps the picker at the current date,
       * and Future starts it there, both measured in the fragment's time zone.
       */
      All,
      Past,
      Future
   }

   /**
    * Describes the ways that the dialog could have been dismissed.
    */
   public enum DismissType
   {
      // The user has completed a month/day/year value and clicked 'Done'.
      Select,

      // The user has clicked 'Leave Unspecified'.
      LeaveUnspecified,

      // The user has clicked 'Cancel'.
      Cancel
   }

   /**
    * Set in onAttach and cleared in onDismiss, so each attach gets at most one dismissal callback.
    */
   private DatePickerListener listener;
   /**
    * Default date parts, never negative after construction; month is zero-based like
    * Calendar.MONTH.
    */
   private int defaultYear;
   private int defaultMonth;
   private int defaultDay;
   /**
    * Latest picked date; onDateChanged updates it, and onCreateDialog seeds it from the defaults
    * on a first build.
    */
   private int selectedYear;
   private int selectedMonth;
   private int selectedDay;
   /**
    * Fixed at Cancel and never reassigned, so onDismiss takes the cancellation branch.
    */
   private final DismissType dismissType = DismissType.Cancel;
   private CharSequence title;
   private CharSequence message;
   private CharSequence rejectButtonText;
   private CharSequence acceptButtonText;
   private AllowedDateType allowedType;
   /**
    * Zone used for today's date and for the Past/Future bound; it is saved as its ID.
    */
   private TimeZone timeZone;
   /**
    * Keys for the current selection in the saved-state bundle; the other fields use inline keys
    * with the same prefix.
    */
   private static final String selectedYearKey = "epic.mychart.android.library.fragments.WPDatePickerFragment#selectedYear";
   private static final String selectedMonthKey = "epic.mychart.android.library.fragments.WPDatePickerFragment#selectedMonth";
   private static final String selectedDayKey = "epic.mychart.android.library.fragments.WPDatePickerFragment#selectedDay";

   /**
    * Fills each negative part separately with today's value in the given zone; for example (-1, 5,
    * -1) becomes this year, month 5 (June) and today's day of the month.
    */
   public DatePickerFragment(int year, int month, int day, AllowedDateType allowedType, TimeZone timeZone)
   {
      this.allowedType = allowedType;
      // A null zone falls back to the device default, so timeZone is non-null afterward.
      this.timeZone = timeZone != null? timeZone : TimeZone.getDefault();

      if(year < 0 || month < 0 || day < 0)
      {
         Calendar calendar = Calendar.getInstance(this.timeZone, LocaleUtil.getAndroidFormatterLocale());
         defaultYear = year < 0 ? calendar.get(Calendar.YEAR) : year;
         defaultMonth = month < 0 ? calendar.get(Calendar.MONTH) : month;
         defaultDay = day < 0? calendar.get(Calendar.DATE) : day;
      }
      else
      {
         defaultYear = year;
         defaultMonth = month;
         defaultDay = day;
      }
   }

   /**
    * All parts are -1, so the picker opens on today in the default zone with no range limit; when
    * the framework recreates the fragment through this constructor, onCreate restores the real
    * values.
    */
   public DatePickerFragment()
   {
      this(-1, -1, -1, AllowedDateType.All, null);
   }

   public void setRejectButtonText(CharSequence rejectButtonText)
   {
      this.rejectButtonText = rejectButtonText;
   }

   /**
    * The text of the positive (accept) button; the same as setAcceptButtonText.
    */
   public void setPositiveButtonText(CharSequence positiveButtonText)
   {
      setAcceptButtonText(positiveButtonText);
   }

   public void setAcceptButtonText(CharSequence acceptButtonText)
   {
      this.acceptButtonText = acceptButtonText;
   }

   public void setTitle(CharSequence title)
   {
      this.title = title;
   }

   public void setMessage(CharSequence message)
   {
      this.message = message;
   }

   /**
    * Runs before onCreate; a host activity that does not implement DatePickerListener fails here
    * with a message naming the interface.
    */
   @Override
   public void onAttach(Activity activity)
   {
      super.onAttach(activity);
      try
      {
         listener = (DatePickerListener) activity;
      }
      catch (ClassCastException ex)
      {
         throw new ClassCastException(activity.toString() + " does not implement " + DatePickerListener.class.getName());
      }
   }

   /**
    * Both buttons report through onDateSelected: positive sends the tracked selection, and
    * negative sends -1 for every part to mean no date. Other button codes are ignored.
    */
   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      switch(which)
      {
         case Dialog.BUTTON_POSITIVE:
            if (listener != null)
            {
               listener.onDateSelected(this, selectedYear, selectedMonth, selectedDay);
            }
            break;

         case Dialog.BUTTON_NEGATIVE:
            if (listener != null)
            {
               listener.onDateSelected(this, -1, -1, -1);
            }
            break;
      }
   }

   /**
    * Restores every saved field when the fragment is recreated; on first creation the
    * constructor's values stand. Reading allowedType relies on its name being present, which
    * onSaveInstanceState always writes.
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      if (savedInstanceState != null)
      {
         defaultYear = savedInstanceState.getInt("epic.mychart.android.library.fragments.WPDatePickerFragment#defaultYear");
         defaultMonth = savedInstanceState.getInt("epic.mychart.android.library.fragments.WPDatePickerFragment#defaultMonth");
         defaultDay = savedInstanceState.getInt("epic.mychart.android.library.fragments.WPDatePickerFragment#defaultDay");
         allowedType = AllowedDateType.valueOf(savedInstanceState.getString("epic.mychart.android.library.fragments.WPDatePickerFragment#allowedType"));
         timeZone = TimeZone.getTimeZone(savedInstanceState.getString("epic.mychart.android.library.fragments.WPDatePickerFragment#tz"));
         message = savedInstanceState.getCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#message");
         title = savedInstanceState.getCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#title");
         acceptButtonText = savedInstanceState.getCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#acceptButton");
         rejectButtonText = savedInstanceState.getCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#rejectButton");
         selectedYear = savedInstanceState.getInt(selectedYearKey);
         selectedMonth = savedInstanceState.getInt(selectedMonthKey);
         selectedDay = savedInstanceState.getInt(selectedDayKey);
      }
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      DatePickerDialogBuilder builder = new DatePickerDialogBuilder(getActivity());
      Calendar calendar = Calendar.getInstance(timeZone, LocaleUtil.getAndroidFormatterLocale());

      // Clearing first zeroes the time fields, so the calendar holds just the default date at
      // midnight in timeZone.
      calendar.clear();
      calendar.set(defaultYear, defaultMonth, defaultDay);
      builder.setCurrentDate(calendar);
      // The selection is reset to the default when the dialog is first built, so accepting without
      // touching the picker reports the default date.
      if (savedInstanceState == null)
      {
         selectedYear = defaultYear;
         selectedMonth = defaultMonth;
         selectedDay = defaultDay;
      }

      if (!TextUtil.isEmpty(message))
      {
         builder.setMessage(message);
      }

      // Null or empty texts are replaced: the negative button falls back to the 'leave
      // unspecified' string and the positive one to 'done'. An empty message or title is simply
      // not set.
      CharSequence negativeText = rejectButtonText;
      CharSequence positiveText = acceptButtonText;
      if (TextUtil.isEmpty(negativeText))
      {
         negativeText = getString(R.string.wp_datetimepicker_buttonLeaveUnspecified);
      }

      if (TextUtil.isEmpty(positiveText))
      {
         positiveText = getString(R.string.wp_generic_done);
      }

      builder.setNegativeButton(negativeText, this);
      builder.setPositiveButton(positiveText, this);

      if (!TextUtil.isEmpty(title))
      {
         builder.setTitle(title);
      }

      // The fragment itself receives the dismissal, button and date-change events.
      builder.setOnDismissListener(this);
      builder.setOnDateChangedListener(this);

      // The bound is the current instant in timeZone, taken each time the dialog is built;
      // allowedType must be non-null for the switch.
      Calendar boundDate = Calendar.getInstance(timeZone, LocaleUtil.getAndroidFormatterLocale());
      switch (allowedType)
      {
         case Past:
            builder.setMaxDate(boundDate);
            break;

         case Future:
            builder.setMinDate(boundDate);
            break;

         case All:
         default:
            break;
      }

      return builder.create();
   }

   /**
    * Every picker change overwrites the selection, which the positive button later reports.
    */
   @Override
   public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
   {
      selectedYear = year;
      selectedMonth = monthOfYear;
      selectedDay = dayOfMonth;
   }

   /**
    * Clearing the listener after the first callback keeps a repeated dismissal from notifying it
    * again.
    */
   @Override
   public void onDismiss(DialogInterface dialog)
   {
      super.onDismiss(dialog);
      if (listener != null)
      {
         if (dismissType == DismissType.LeaveUnspecified)
         {
            listener.onDateSelected(this, -1, -1, -1);
         }
         else if (dismissType == DismissType.Cancel)
         {
            listener.onDatePickerCancelled();
         }
         listener = null;
      }
   }

   /**
    * Writes the fields under the keys onCreate reads; timeZone and allowedType must be non-null
    * because their ID and name are taken. The listener is not saved, since onAttach supplies it
    * again.
    */
   @Override
   public void onSaveInstanceState(Bundle savedInstanceState)
   {
      super.onSaveInstanceState(savedInstanceState);
      savedInstanceState.putInt("epic.mychart.android.library.fragments.WPDatePickerFragment#defaultYear", defaultYear);
      savedInstanceState.putInt("epic.mychart.android.library.fragments.WPDatePickerFragment#defaultMonth", defaultMonth);
      savedInstanceState.putInt("epic.mychart.android.library.fragments.WPDatePickerFragment#defaultDay", defaultDay);
      savedInstanceState.putString("epic.mychart.android.library.fragments.WPDatePickerFragment#tz", timeZone.getID());
      savedInstanceState.putCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#message", message);
      savedInstanceState.putString("epic.mychart.android.library.fragments.WPDatePickerFragment#allowedType", allowedType.name());
      savedInstanceState.putCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#title", title);
      savedInstanceState.putCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#acceptButton", acceptButtonText);
      savedInstanceState.putCharSequence("epic.mychart.android.library.fragments.WPDatePickerFragment#rejectButton", rejectButtonText);
      savedInstanceState.putInt(selectedYearKey, selectedYear);
      savedInstanceState.putInt(selectedMonthKey, selectedMonth);
      savedInstanceState.putInt(selectedDayKey, selectedDay);
   }

   /**
    * Each lifecycle override reports to the AppDynamics instrumentation agent before calling the
    * superclass.
    */
   @Override
   public void onPause()
   {
      InstrumentationCallbacks.onPauseCalled(this);
      super.onPause();
   }

   @Override
   public void onResume()
   {
      InstrumentationCallbacks.onResumeCalled(this);
      super.onResume();
   }

   @Override
   public void onStart()
   {
      InstrumentationCallbacks.onStartCalled(this);
      super.onStart();
   }

   @Override
   public void onStop()
   {
      InstrumentationCallbacks.onStopCalled(this);
      super.onStop();
   }

}
