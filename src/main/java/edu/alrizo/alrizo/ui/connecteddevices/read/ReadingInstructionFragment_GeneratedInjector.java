/*
 * Injector contract that the fragment component implements;
 * Hilt_ReadingInstructionFragment.inject() casts the component to it and passes in the fragment.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
   topLevelClass = ReadingInstructionFragment.class
)
@InstallIn({FragmentComponent.class})
@GeneratedEntryPoint
public interface ReadingInstructionFragment_GeneratedInjector {
   void injectReadingInstructionFragment(ReadingInstructionFragment fragment);
}
