/*
 * Hilt entry point in the activity component that Hilt_ProfileActivity.inject casts to and calls
 * to fill ProfileActivity's injected fields.
 */
package edu.alrizo.alrizo.ui.profile;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn({ActivityComponent.class})
@OriginatingElement(topLevelClass = ProfileActivity.class)
public interface ProfileActivity_GeneratedInjector {
    void injectProfileActivity(ProfileActivity profileActivity);
}
