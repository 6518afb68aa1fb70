/*
 * An entry point installed in the fragment component. Hilt_MessagesScreenFragment casts that
 * component to it and calls injectMessagesScreenFragment to fill the fragment's fields.
 */
package edu.alrizo.alrizo.ui.messages;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = MessagesScreenFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface MessagesScreenFragment_GeneratedInjector {
  void injectMessagesScreenFragment(MessagesScreenFragment messagesScreenFragment);
}
