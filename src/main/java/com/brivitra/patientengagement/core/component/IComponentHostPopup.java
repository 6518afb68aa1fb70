/*
 * Component host for popups that adds calls to disable the close button and enable it again.
 */
package com.brivitra.patientengagement.core.component;

public interface IComponentHostPopup extends IComponentHost {
    void disableCloseButton();
    void reenableCloseButton();
}
