/*
 * Relays SignOffTask's start and end to the SettingsFragment it holds, showing the modal progress
 * dialog before the start notice.
 */
package edu.alrizo.alrizo.fragment.profile;

import edu.alrizo.alrizo.task.SignOffTask;

public class SignOffForwarder implements SignOffTask.SignOffListener {
    public final SettingsFragment fragment;

    public SignOffForwarder(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTaskEnded() {
        fragment.onRequestEnded();
    }

    @Override
    public void onTaskStarted() {
        SettingsFragment.showModalProgressDialog(fragment);
        fragment.onRequestStarted();
    }
}
