/*
 * Routes back presses to the fragment field's handler and never runs the superclass's back
 * handling.
 */
package edu.alrizo.alrizo.activity.base;

public abstract class BaseSearchableActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        fragment.onBackPressed();
    }
}
