package com.brivitra.patientengagement.core.alerts;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * An alert reports a typed count, which the enum helpers sum into badge numbers.
 */
public interface IPEAlert {
    /**
    * Returns the number of items in this alert.
    *
    * @return Number of items in this alert.
    */
    int getCount();

    /**
     * Returns the type of this alert.
     *
     * @return The type of this alert.
     */
    PEAlertType getType();

    enum PEAlertType {
        ALERT_TYPE_HEALTH_REMINDER,
        ALERT_TYPE_TASK,
        ALERT_TYPE_TASK_CHANGES,
        ALERT_TYPE_NEW_INPATIENT_LAB,
        ALERT_TYPE_NEW_OUTPATIENT_LAB,
        ALERT_TYPE_UNKNOWN;

        /**
         *
         * @param alerts - all alerts to consider
         * @param associateAlertTypes - alert types relevant to feature from which function is called
         * @return count of alerts relevant to a feature
         */
        public static int getBadgeCountForAlertTypes(@Nullable List<? extends IPEAlert> alerts, @Nullable List<PEAlertType> associateAlertTypes) {
            // Null alerts or null types give 0; for example alerts of type TASK with count 2 and
            // HEALTH_REMINDER with count 3, filtered by [TASK], give 2.
            int badgeCount = 0;

            // If alerts or associateAlertTypes is null, just return 0
            if (associateAlertTypes != null && alerts != null) {
                // A null element in the list would throw here; only null lists are tolerated.
                for (IPEAlert alert : alerts) {
                    if (associateAlertTypes.contains(alert.getType())) {
                        badgeCount += alert.getCount();
                    }
                }
            }

            return badgeCount;
        }

        /**
         *
         * @param alerts - all IPEEncounterAlerts to consider
         * @param encounterAlertTypes - alert types relevant to feature from which function is called
         * @return the count of alerts relevant to a feature
         */
        public static int getEncounterBadgeCountForAlertTypes(@Nullable List<IPEEncounterAlert> alerts, @Nullable List<PEAlertType> encounterAlertTypes) {
            // Same as the general count but sums getEncounterAlertCount, the items within the
            // alert's encounter, not getCount.
            int badgeCount = 0;

            // If alerts or encounterAlertTypes is null, just return 0
            if (encounterAlertTypes != null && alerts != null) {
                for (IPEEncounterAlert alert : alerts) {
                    if (encounterAlertTypes.contains(alert.getType())) {
                        badgeCount += alert.getEncounterAlertCount();
                    }
                }
            }

            return badgeCount;
        }
    }
}
