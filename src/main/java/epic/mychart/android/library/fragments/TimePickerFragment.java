/*
 * Shows a time-picker dialog built with TimePickerDialogBuilder and reports the chosen hour and
 * minute to the hosting activity, which must implement TimePickerListener. newInstance packs the
 * default time, zone and allowed range into the arguments. onCreate reads those arguments, or else
 * the saved-state bundle, or else falls back to the current time. onTimeChanged tracks the picked
 * time, and the buttons report either it or -1 values. onDismiss tells the listener whether the
 * positive button was pressed, then releases it.
 */
package epic.mychart.android.library.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.TimePickerDialogBuilder;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * An extension of DialogFragment, used to create a time picker via TimePickerDialogBuilder
 */
public class TimePickerFragment extends DialogFragment implements DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener
{
   /**
    * The different allowed time types that we're currently allowing with this fragment.
    */
   public enum AllowedTimeType
   {
      All,
      Past,
      Future
   }

   /**
    * Implemented by the host activity, which onAttach casts to this type; the boolean result of
    * onTimeSelected is not read here.
    */
   public interface TimePickerListener
   {
      /**
       * hour is 0 to 23, as from Calendar.HOUR_OF_DAY or the picker; hour and minute are both -1
       * when the negative button is clicked.
       */
      boolean onTimeSelected(TimePickerFragment fragment, int hour, int minute);
      /**
       * wasAccepted is true only if the positive button was clicked before dismissal.
       */
      void onTimePickerDismissed(boolean wasAccepted);
   }


   private TimePickerListener listener;
   private int defaultHour;
   private int defaultMinute;
   /**
    * Stays -1 until onCreateDialog seeds it from the defaults.
    */
   private int selectedHour = -1;
   private int selectedMinute = -1;
   private AllowedTimeType allowedType;
   private CharSequence title;
   private CharSequence message;
   private CharSequence rejectButtonText;
   private CharSequence acceptButtonText;
   /**
    * Set by the positive button and never reset; it is not written to saved state.
    */
   private boolean accepted;
   private TimeZone timeZone;

   public TimePickerFragment()
   {
   }

   /**
    * Arguments and saved state share this key for the zone ID.
    */
   private static final String TIME_ZONE_KEY = "epic.mychart.android.library.fragments.WPTimePickerFragment#tz";

   /**
    * Fills a negative hour or minute from the current time in tz; for example (-1, 30) at 14:05
    * gives 14:30. allowedType must be non-null, because its name is stored.
    */
   public static TimePickerFragment newInstance(int hour, int minute, AllowedTimeType allowedType, TimeZone tz)
   {
      TimePickerFragment timePickerFragment = new TimePickerFragment();

      Bundle args = new Bundle();
      // A null zone becomes the device default before its ID is stored.
      tz = tz != null ? tz : TimeZone.getDefault();
      args.putString(TIME_ZONE_KEY, tz.getID());

      if (hour < 0 || minute < 0)
      {
         Calendar calendar = Calendar.getInstance(tz, LocaleUtil.getAndroidFormatterLocale());
         hour = hour < 0 ? calendar.get(Calendar.HOUR_OF_DAY) : hour;
         minute = minute < 0 ? calendar.get(Calendar.MINUTE) : minute;
      }

      args.putInt("epic.mychart.android.library.fragments.WPTimePickerFragment#defaultHour", hour);
      args.putInt("epic.mychart.android.library.fragments.WPTimePickerFragment#defaultMinute", minute);
      args.putString("epic.mychart.android.library.fragments.WPTimePickerFragment#allowedType", allowedType.name());
      timePickerFragment.setArguments(args);

      return timePickerFragment;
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

   public void setRejectButtonText(CharSequence rejectButtonText)
   {
      this.rejectButtonText = rejectButtonText;
   }

   /**
    * Runs before onCreate; if the host does not implement the listener, the cast fails and a
    * ClassCastException with a descriptive message is thrown.
    */
   @Override
   public void onAttach(Activity activity)
   {
      super.onAttach(activity);
      try
      {
         listener = (TimePickerListener) activity;
      }
      catch (ClassCastException ex)
      {
         throw new ClassCastException(activity.toString() + " does not implement epic.mychart.android.library.fragments.WPTimePickerFragment.WPTimePickerListener");
      }
   }

   /**
    * Requires the listener set in onAttach, because it is called without a null check. The
    * positive button also sets accepted for the later dismissal callback.
    */
   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      switch (which)
      {
         case Dialog.BUTTON_POSITIVE:
            accepted = true;
            listener.onTimeSelected(this, selectedHour, selectedMinute);
            break;

         case Dialog.BUTTON_NEGATIVE:
            listener.onTimeSelected(this, -1, -1);
            break;
      }
   }

   /**
    * Arguments are used while they still hold entries. Once onDestroyView has emptied them, saved
    * state is used, and with neither the fragment shows the current time with no range limit. Only
    * the saved-state branch restores the title, message and button texts.
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      Bundle arguments = getArguments();
      if (arguments != null && arguments.size() > 0)
      {
         defaultHour = arguments.getInt("epic.mychart.android.library.fragments.WPTimePickerFragment#defaultHour");
         defaultMinute = arguments.getInt("epic.mychart.android.library.fragments.WPTimePickerFragment#defaultMinute");
         timeZone = TimeZone.getTimeZone(arguments.getString(TIME_ZONE_KEY));
         allowedType = AllowedTimeType.valueOf(arguments.getString("epic.mychart.android.library.fragments.WPTimePickerFragment#allowedType"));
      }
      else if (savedInstanceState != null)
      {
         defaultHour = savedInstanceState.getInt("epic.mychart.android.library.fragments.WPTimePickerFragment#defaultHour");
         defaultMinute = savedInstanceState.getInt("epic.mychart.android.library.fragments.WPTimePickerFragment#defaultMinute");
         allowedType = AllowedTimeType.valueOf(savedInstanceState.getString("epic.mychart.android.library.fragments.WPTimePickerFragment#allowedType"));
         timeZone = TimeZone.getTimeZone(savedInstanceState.getString(TIME_ZONE_KEY));
         message = savedInstanceState.getCharSequence("epic.mychart.android.library.fragments.WPTimePickerFragment#message");
         title = savedInstanceState.getCharSequence("epic.mychart.android.library.fragments.WPTimePickerFragment#title");
         acceptButtonText = savedInstanceState.getCharSequence("epic.mychart.android.library.fragments.WPTimePickerFragment#acceptButton");
         rejectButtonText = savedInstanceState.getCharSequence("epic.mychart.android.library.fragments.WPTimePickerFragment#rejectButton");
      }
      else
      {
         timeZone = TimeZone.getDefault();
         Calendar calendar = Calendar.getInstance(timeZone, LocaleUtil.getAndroidFormatterLocale());
         defaultHour = calendar.get(Calendar.HOUR_OF_DAY);
         defaultMinute = calendar.get(Calendar.MINUTE);
         allowedType = AllowedTimeType.All;

      }
   }

   /**
    * The selection is reset to the default on every build, including after recreation, because the
    * selected time is not saved.
    */
   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      TimePickerDialogBuilder builder = new TimePickerDialogBuilder(getActivity());
      builder.setInitialTime(defaultHour, defaultMinute);

      selectedHour = defaultHour;
      selectedMinute = defaultMinute;

      if (!TextUtil.isEmpty(message))
      {
         builder.setMessage(message);
      }

      CharSequence negativeText = rejectButtonText;
      CharSequence positiveText = acceptButtonText;
      // Null or empty texts fall back to 'done' for the positive button and 'leave unspecified'
      // for the negative one.
      if (TextUtil.isEmpty(positiveText))
      {
         positiveText = getString(R.string.wp_generic_done);
      }

      if (TextUtil.isEmpty(negativeText))
      {
         negativeText = getString(R.string.wp_datetimepicker_buttonLeaveUnspecified);
      }
      builder.setNegativeButton(negativeText, this);
      builder.setPositiveButton(positiveText, this);

      if (!TextUtil.isEmpty(title))
      {
         builder.setTitle(title);
      }

      builder.setOnDismissListener(this);
      builder.setOnTimeChangedListener(this);

      // Past caps and Future floors the picker at the current hour and minute in timeZone, taken
      // at build time; only the time of day is bounded.
      Calendar boundTime = Calendar.getInstance(timeZone, LocaleUtil.getAndroidFormatterLocale());
      switch (allowedType)
      {
         case Past:
            builder.setMaxTime(boundTime.get(Calendar.HOUR_OF_DAY), boundTime.get(Calendar.MINUTE));
            break;

         case Future:
            builder.setMinTime(boundTime.get(Calendar.HOUR_OF_DAY), boundTime.get(Calendar.MINUTE));
            break;

         case All:
         default:
            break;
      }

      return builder.create();
   }

   /**
    * Emptying the arguments makes a later onCreate that reads this same bundle skip the arguments
    * branch and use saved state, which also carries the texts set through the setters.
    */
   @Override
   public void onDestroyView() {
      super.onDestroyView();
      Bundle arguments = getArguments();
      if (arguments != null)
      {
         arguments.clear();
      }
   }

   /**
    * Reports acceptance once and then drops the listener, so a second dismissal sends nothing.
    */
   @Override
   public void onDismiss(DialogInterface dialog)
   {
      super.onDismiss(dialog);
      if (listener != null)
      {
         listener.onTimePickerDismissed(accepted);
         listener = null;
      }
   }

   /**
    * Leaves out the selected time and the accepted flag, and onAttach supplies the listener again.
    * timeZone and allowedType must be non-null because their ID and name are taken.
    */
   @Override
   public void onSaveInstanceState(Bundle savedInstanceState)
   {
      super.onSaveInstanceState(savedInstanceState);
      savedInstanceState.putInt("epic.mychart.android.library.fragments.WPTimePickerFragment#defaultHour", defaultHour);
      savedInstanceState.putInt("epic.mychart.android.library.fragments.WPTimePickerFragment#defaultMinute", defaultMinute);
      savedInstanceState.putString(TIME_ZONE_KEY, timeZone.getID());
      savedInstanceState.putCharSequence("epic.mychart.android.library.fragments.WPTimePickerFragment#message", message);
      savedInstanceState.putString("epic.mychart.android.library.fragments.WPTimePickerFragment#allowedType", allowedType.name());
      savedInstanceState.putCharSequence("epic.mychart.android.library.fragments.WPTimePickerFragment#title", title);
      savedInstanceState.putCharSequence("epic.mychart.android.library.fragments.WPTimePickerFragment#rejectButton", rejectButtonText);
      savedInstanceState.putCharSequence("epic.mychart.android.library.fragments.WPTimePickerFragment#acceptButton", acceptButtonText);
   }

   /**
    * Overwrites the selection on every picker change; the positive button reports the latest
    * value.
    */
   @Override
   public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
   {
      selectedHour = hourOfDay;
      selectedMinute = minute;
   }

   /**
    * Each lifecycle override reports to the AppDynamics instrumentation agent before the
    * superclass runs.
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
