package edu.alrizo.alrizo.utility.appointments;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Appointments are cached per key; keys are untyped Objects, so callers must pass the same key
 * they got from getAppointmentsKey.
 */
public interface AppointmentsManager {
   @Nullable
   Object getAppointmentsKey();

   /**
    * Suspending call; onRetrieved receives the loaded result once retrieval for this key finishes.
    */
   @Nullable
   Object retrieveAppointmentsForKey(@NotNull Object key, @NotNull Function1<Object, Unit> onRetrieved, @NotNull Continuation<? super Unit> continuation);

   @Nullable
   Object getAppointments(@NotNull Object key);

   boolean hasAppointments(@NotNull Object key);

   /**
    * Passing null leaves no single-event listener set.
    */
   void setSingleEventAppointmentsListener(@Nullable Function0<Unit> listener);

   void revokeSingleEventAppointmentListener();

   void clear();
}
