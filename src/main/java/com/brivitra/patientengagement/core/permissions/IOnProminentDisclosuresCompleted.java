package com.brivitra.patientengagement.core.permissions;

/*
     Callback interface to be notified when users complete a Prominent Disclosures flow.

     Individual Prominent Disclosures must implement this callback to be notified when users
     either accept or decline access to restricted permissions.
 */


public interface IOnProminentDisclosuresCompleted {
    /**
     * Called when the user leaves the flow without finishing it, as distinct from completing it
     * with either an accept or a decline.
     */
    void onDismissed();

    /**
     * Called once the user has finished the flow, whether access was accepted or declined.
     */
    void onCompleted();

    /**
     * Empty by default, so implementers that have no error handling need not override it.
     */
    default void onError(){}
}
