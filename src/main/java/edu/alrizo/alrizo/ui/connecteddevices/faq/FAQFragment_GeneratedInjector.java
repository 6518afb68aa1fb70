/*
 * Declares the Hilt entry point, installed in the fragment component, that
 * Hilt_FAQFragment.inject() casts its component to in order to fill an FAQFragment's fields.
 */
package edu.alrizo.alrizo.ui.connecteddevices.faq;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = FAQFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface FAQFragment_GeneratedInjector {
  void injectFAQFragment(FAQFragment faQFragment);
}
