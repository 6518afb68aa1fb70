/*
 * Declares a component contract pairing an access check that accepts a null EncounterContext with
 * a factory returning a timeline Fragment for an encounter.
 */
package com.brivitra.patientengagement.core.component;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;

public interface IHappeningSoonComponentAPI extends IComponentAPI {

    ComponentAccessResult hasAccessForHappeningSoon(@Nullable EncounterContext context);

    Fragment getHappeningSoonTimelineWidgetteFragment(EncounterContext context);
}
