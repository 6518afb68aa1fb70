package edu.alrizo.alrizo.utility

import android.content.Intent

/**
 * Pairs an activity result code with the intent data it may return.
 */
class AppActivityResult(
    val resultCode: Int,
    val intent: Intent? = null
)
