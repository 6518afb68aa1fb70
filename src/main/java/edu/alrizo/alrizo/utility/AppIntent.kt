package edu.alrizo.alrizo.utility

import android.content.Intent

/**
 * Holds an optional intent, a request code and two launch flags.
 */
class AppIntent(
    val intent: Intent? = null,
    val requestCode: Int? = null,
    val shouldFinishCurrentActivity:  Boolean = false,
    val isExternalIntent:  Boolean = false
)
