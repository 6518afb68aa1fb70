/*
 * Holds the current workflow step from the server payload: a title, details text and a category
 * code string, filled in by Gson. The code is turned into a StepCategory only when stepCategory is
 * first read, through StepCategoryLookup, and the result is kept in a private cache. Each
 * StepCategory constant supplies a drawable icon and a background color resource, so a screen can
 * draw the step's badge from the category alone. An unknown or missing code gives a null category,
 * so callers must handle a step with no icon.
 */
package com.brivitra.patientengagement.workflowstep.models

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

import com.brivitra.patientengagement.workflowstep.R
import com.google.gson.annotations.SerializedName

class CurrentStep {
    /**
     * The empty-string defaults apply only when a key is absent from the payload; the types stay
     * nullable so that a null value from the payload can still be stored.
     */
    @SerializedName("TitleText")
    val titleText: String? = ""

    @SerializedName("DetailsText")
    val detailsText: String? = ""

    /**
     * This is the raw category code, such as "25". Outside code reads it only in its mapped form
     * through stepCategory.
     */
    @SerializedName("StepCategoryValue")
    private val stepCategoryValue: String? = ""

    /**
     * Null here means either "not looked up yet" or "code not recognised"; the two cases are not
     * told apart.
     */
    private var stepCategoryCache: StepCategory? = null
    val stepCategory: StepCategory?
        get() {
            // A code such as "40" maps once to WaitingForProvider and is then served from the
            // cache. An unknown code leaves the cache null, so the lookup runs again on every read
            // and keeps returning null.
            if (stepCategoryCache == null) stepCategoryCache = StepCategory.fromCategoryValue(stepCategoryValue)
            return stepCategoryCache
        }

    /**
     * Some constants share resources: NextSteps and CareInProgress draw the same heart_in_hands
     * icon and color, and PrepareForTransfer and GoingToAnotherUnit draw the same icon and
     * background.
     */
    enum class StepCategory {
        Expected {
            override val workflowStepIcon: Int
                get() = R.drawable.location_pin
            override val iconBackgroundColor: Int
                get() = R.color.icon_pin_background
        },
        WaitingForTriage {
            override val workflowStepIcon: Int
                get() = R.drawable.clipboard_with_question_mark
            override val iconBackgroundColor: Int
                get() = R.color.icon_clipboard_background
        },
        InTriage {
            override val workflowStepIcon: Int
                get() = R.drawable.clipboard_with_magnifying_glass
            override val iconBackgroundColor: Int
                get() = R.color.icon_clipboard_background
        },
        WaitingForRoom {
            override val workflowStepIcon: Int
                get() = R.drawable.pin_with_medical_cross
            override val iconBackgroundColor: Int
                get() = R.color.icon_pin_with_cross_background
        },
        WaitingForProvider {
            override val workflowStepIcon: Int
                get() = R.drawable.stethoscope
            override val iconBackgroundColor: Int
                get() = R.color.icon_stethoscope_background
        },
        EvaluationAndTreatment {
            override val workflowStepIcon: Int
                get() = R.drawable.medical_bag
            override val iconBackgroundColor: Int
                get() = R.color.icon_medical_bag_background
        },
        NextSteps {
            override val workflowStepIcon: Int
                get() = R.drawable.heart_in_hands
            override val iconBackgroundColor: Int
                get() = R.color.icon_heart_in_hands_background
        },
        PrepareForDischarge {
            override val workflowStepIcon: Int
                get() = R.drawable.door
            override val iconBackgroundColor: Int
                get() = R.color.icon_door_background
        },
        PrepareForAdmission {
            override val workflowStepIcon: Int
                get() = R.drawable.hospital_building
            override val iconBackgroundColor: Int
                get() = R.color.icon_hospital_building_background
        },
        /**
         * The background color is icon_hospital_building_background, the same one
         * PrepareForAdmission uses.
         */
        PrepareForTransfer {
            override val workflowStepIcon: Int
                get() = R.drawable.hospital_with_arrows
            override val iconBackgroundColor: Int
                get() = R.color.icon_hospital_building_background
        },
        InObservation {
            override val workflowStepIcon: Int
                get() = R.drawable.hospital_bed
            override val iconBackgroundColor: Int
                get() = R.color.icon_hospital_bed_background
        },
        GoingToAnotherUnit {
            override val workflowStepIcon: Int
                get() = R.drawable.hospital_with_arrows
            override val iconBackgroundColor: Int
                get() = R.color.icon_hospital_building_background
        },
        CareInProgress {
            override val workflowStepIcon: Int
                get() = R.drawable.heart_in_hands
            override val iconBackgroundColor: Int
                get() = R.color.icon_heart_in_hands_background
        };

        /**
         * The annotations sit on the getters, so lint checks that callers treat these Ints as
         * color and drawable resource IDs.
         */
        @get:ColorRes
        abstract val iconBackgroundColor: Int
        @get:DrawableRes
        abstract val workflowStepIcon: Int

        companion object StepCategoryLookup {
            /**
             * Codes are matched as exact strings, not parsed as numbers, so "010", " 10" or null
             * all return null. The branch order has no effect, because each string matches at most
             * one branch.
             */
            fun fromCategoryValue(categoryValue: String?): StepCategory? {
                return when (categoryValue) {
                    "10" -> Expected
                    "20" -> WaitingForTriage
                    "25" -> InTriage
                    "30" -> WaitingForRoom
                    "40" -> WaitingForProvider
                    "50" -> EvaluationAndTreatment
                    "60" -> NextSteps
                    "70" -> PrepareForDischarge
                    "80" -> PrepareForAdmission
                    "90" -> InObservation
                    "100"-> CareInProgress
                    "85" -> PrepareForTransfer
                    "95" -> GoingToAnotherUnit
                    else -> null
                }
            }
        }
    }
}
