package edu.alrizo.alrizo.utility.appointments;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;

/**
 * Process-wide switches telling appointment screens to reload; state lives in static fields shared
 * by every caller.
 */
@StabilityInferred(parameters = 0
)
public final class AppointmentManagerFlags {
   public static final int $stable = 8;
   @NotNull
   public static final AppointmentManagerFlags INSTANCE = new AppointmentManagerFlags();
   /**
    * Public and mutable, so any code can write it directly, not only through scheduleRefresh and
    * the clear methods.
    */
   public static boolean refreshFlag;
   public static boolean refreshUpcomingAppointmentsFlag;

   private AppointmentManagerFlags() {
   }

   public final boolean getRefreshFlag() {
      return refreshFlag;
   }

   public final boolean getRefreshUpcomingAppointmentsFlag() {
      return refreshUpcomingAppointmentsFlag;
   }

   /**
    * Empty body: calling it leaves refreshFlag unchanged; use clearRefresh to lower the flag.
    */
   @JvmStatic
   public static void resetRefreshFlag() {
   }

   /**
    * Raises both flags together so the general list and the upcoming list each reload once.
    */
   @JvmStatic
   public static final void scheduleRefresh() {
      refreshFlag = true;
      refreshUpcomingAppointmentsFlag = true;
   }

   /**
    * Empty body: it does not lower refreshUpcomingAppointmentsFlag;
    * clearRefreshUpcomingAppointments does.
    */
   @JvmStatic
   public static void resetRefreshUpcomingAppointmentsFlag() {
   }

   /**
    * Lowers only refreshFlag; the upcoming-appointments flag stays set until cleared on its own.
    */
   public final void clearRefresh() {
      refreshFlag = false;
   }

   public final void clearRefreshUpcomingAppointments() {
      refreshUpcomingAppointmentsFlag = false;
   }
}
