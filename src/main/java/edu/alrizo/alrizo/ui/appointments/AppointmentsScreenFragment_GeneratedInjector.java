/*
 * Declares the entry point through which Hilt_AppointmentsScreenFragment asks the fragment
 * component to fill AppointmentsScreenFragment's injected members; it is installed in
 * FragmentComponent.
 */
package edu.alrizo.alrizo.ui.appointments;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = AppointmentsScreenFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface AppointmentsScreenFragment_GeneratedInjector {
  void injectAppointmentsScreenFragment(AppointmentsScreenFragment appointmentsScreenFragment);
}
