/*
 * Extends MenuLaunchHandler with a callback to dismiss the menu.
 */
package com.brivitra.patientengagement.homepage.menu;

import com.brivitra.patientengagement.homepage.MenuLaunchHandler;

public interface MenuActionListener extends MenuLaunchHandler {
    void dismissMenu();
}
