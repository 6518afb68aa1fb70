/*
 * Entry point in Hilt's fragment component. Hilt_DeactivateAccountFragment.inject casts its
 * component to this interface to fill the fragment's fields.
 */
package edu.alrizo.alrizo.ui.deactivateaccount;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(topLevelClass = DeactivateAccountFragment.class)
@GeneratedEntryPoint
@InstallIn({FragmentComponent.class})
public interface DeactivateAccountFragment_GeneratedInjector {
    void injectDeactivateAccountFragment(DeactivateAccountFragment deactivateAccountFragment);
}
