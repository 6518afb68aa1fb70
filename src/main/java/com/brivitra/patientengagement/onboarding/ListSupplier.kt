package com.brivitra.patientengagement.onboarding

internal class ListSupplier(private val activity: PreLoginActivity) : () -> java.util.ArrayList<*> {
        override fun invoke(): java.util.ArrayList<*> {
            // Steps are rebuilt on every call, so the list reflects the activity's current state.
            return PreLoginActivity.buildPreLoginStepsFor(activity)
        }
    }
