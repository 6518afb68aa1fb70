/*
 * Fragment-component entry point through which Hilt_TodayFragment.inject fills TodayFragment's
 * injected fields, at most once per instance.
 */
package edu.alrizo.alrizo.ui.today;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@OriginatingElement(topLevelClass = TodayFragment.class)
@InstallIn({FragmentComponent.class})
public interface TodayFragment_GeneratedInjector {
    void injectTodayFragment(TodayFragment todayFragment);
}
