/*
 * Abstract ui-package activity that adds nothing to the activity base it extends.
 */
package edu.alrizo.alrizo.ui;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public abstract class BaseActivity extends edu.alrizo.alrizo.activity.base.BaseActivity {
    public static final int $stable = 0;
}
