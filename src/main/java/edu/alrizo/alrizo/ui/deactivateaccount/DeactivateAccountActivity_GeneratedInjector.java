/*
 * Entry point in Hilt's activity component. Hilt_DeactivateAccountActivity.inject casts its
 * component to this interface to fill the activity's fields.
 */
package edu.alrizo.alrizo.ui.deactivateaccount;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(topLevelClass = DeactivateAccountActivity.class)
@GeneratedEntryPoint
@InstallIn({ActivityComponent.class})
public interface DeactivateAccountActivity_GeneratedInjector {
    void injectDeactivateAccountActivity(DeactivateAccountActivity deactivateAccountActivity);
}
