/*
 * Injector contract that the activity component implements; Hilt_ReadInstructionActivity.inject()
 * casts the component to it and passes in the activity.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
   topLevelClass = ReadInstructionActivity.class
)
@InstallIn({ActivityComponent.class})
@GeneratedEntryPoint
public interface ReadInstructionActivity_GeneratedInjector {
   void injectReadInstructionActivity(ReadInstructionActivity activity);
}
