package com.brivitra.patientengagement.core.ui;

/**
* A listener used to alert its watchers when a Navigation Item is clicked.
*/
public interface INavigationItemClickListener {
    /**
     * A callback when the navigation item is clicked.
     *
     * @param position The index of the navigation item that was clicked.
     */
    void onNavItemClicked(int position);
}
