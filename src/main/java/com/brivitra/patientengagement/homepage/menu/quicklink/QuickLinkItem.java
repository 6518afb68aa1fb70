package com.brivitra.patientengagement.homepage.menu.quicklink;

import com.brivitra.patientengagement.homepage.menu.MenuItem2;

/**
 * A data model contains the menu item and the item color.
 * This model use for the quicklink UI control.
 */
public class QuickLinkItem {
    private MenuItem2 menuItem;
    private int index;
    private int color;

    /**
     * Ties a menu item to the colour used for its icon; index is stored but not read by this
     * class.
     */
    public QuickLinkItem(MenuItem2 menuItem, int index, int color) {
        this.menuItem = menuItem;
        this.index = index;
        this.color = color;
    }

    public MenuItem2 getMenuItem() {
        return menuItem;
    }

    public int getColor() {
        return color;
    }
}
