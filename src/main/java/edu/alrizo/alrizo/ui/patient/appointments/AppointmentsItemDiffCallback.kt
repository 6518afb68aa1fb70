package edu.alrizo.alrizo.ui.patient.appointments

import androidx.recyclerview.widget.DiffUtil
import edu.alrizo.library.utility.Log
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentsOffer
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentsSectionHeader
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.model.cell.CellLazyLoad
import kotlin.Unit

/**
 * Callback for calculating the diff between two non-null items in a list.
 */
class AppointmentsItemDiffCallback : DiffUtil.ItemCallback<Any>() {

    /**
     * Called to check whether two items have the same data.
     */
    override fun areContentsTheSame(oldItem: Any, newItem: Any) =

            // log the debug for tracking
            when {
                else -> {
                    // Every comparison is logged with both items, so this runs once per pair
                    // DiffUtil checks and can be noisy on long lists.
                    Log.d("areContentsTheSame", "oldItem is $oldItem newItem is $newItem")

                    // A true here means no rebind is needed, so any field the cell displays must
                    // be compared below or its change will not appear on screen.
                    when (oldItem) {
                        is Unit -> true
                        is CellLazyLoad -> true

                        // if it's an error / empty be sure to pull out the objects to compare
                        is CellErrorOrEmpty -> {
                            // A type mismatch always yields false, so a cell that changes kind is
                            // rebound.
                            if (newItem is CellErrorOrEmpty) when {
                                oldItem.actionType != newItem.actionType -> false
                                oldItem.actionText != newItem.actionText -> false
                                oldItem.detail != newItem.detail -> false
                                oldItem.icon != newItem.icon -> false
                                oldItem.message != newItem.message -> false
                                else -> true
                            } else false
                        }

                        // if it's an offer be sure to pull out the objects to compare
                        is CellAppointmentsOffer -> {
                            // Each differing field returns false at once; the order only affects
                            // how early the check stops, not the result.
                            if (newItem is CellAppointmentsOffer) when {
                                oldItem.detail != newItem.detail
                                    -> false
                                oldItem.icon != newItem.icon
                                    -> false
                                oldItem.negativeAction != newItem.negativeAction
                                    -> false
                                oldItem.negativeActionButtonColor != newItem.negativeActionButtonColor
                                    -> false
                                oldItem.negativeActionText != newItem.negativeActionText
                                    -> false
                                oldItem.negativeActionTextColor != newItem.negativeActionTextColor
                                    -> false
                                oldItem.positiveAction != newItem.positiveAction
                                    -> false
                                oldItem.positiveButtonColor != newItem.positiveButtonColor
                                    -> false
                                oldItem.positiveActionText != newItem.positiveActionText
                                    -> false
                                oldItem.positiveActionTextColor != newItem.positiveActionTextColor
                                    -> false
                                oldItem.title != newItem.title
                                    -> false
                                else -> true
                            } else false
                        }

                        // if it's a section header be sure to pull out the objects to compare
                        is CellAppointmentsSectionHeader -> {
                            if (newItem is CellAppointmentsSectionHeader) when {
                                oldItem.backgroundColor != newItem.backgroundColor
                                    -> false
                                oldItem.description != newItem.description
                                    -> false
                                oldItem.textColor != newItem.textColor
                                    -> false
                                oldItem.type != newItem.type
                                    -> false
                                else -> true
                            } else false
                        }

                        // if it's an appointment be sure to pull out the objects to compare
                        is Appointment -> {
                            // The id is checked first, so a reused position with a different
                            // appointment is caught before any display field is compared.
                            if (newItem is Appointment) when {
                                oldItem.id != newItem.id
                                    -> false

                                // Dates may be null; two null dates compare equal through the safe
                                // calls, and a null on one side only counts as changed.
                                oldItem.dates?.formattedShortDate
                                    != newItem.dates?.formattedShortDate
                                    -> false

                                oldItem.dates?.formattedTime
                                    != newItem.dates?.formattedTime
                                    -> false

                                oldItem.type != newItem.type
                                    -> false

                                oldItem.description != newItem.description
                                    -> false

                                // Only the provider id is compared, so other provider fields
                                // changing alone will not trigger a rebind.
                                oldItem.provider?.id != newItem.provider?.id
                                    -> false

                                oldItem.location?.name != newItem.location?.name
                                    -> false

                                oldItem.checkIn?.isBeingMonitored
                                    != newItem.checkIn?.isBeingMonitored
                                    -> false

                                oldItem.checkIn?.arrivalStatus
                                    != newItem.checkIn?.arrivalStatus
                                    -> false

                                oldItem.checkIn?.helloPatientStatus
                                    != newItem.checkIn?.helloPatientStatus
                                    -> false

                                oldItem.waitlist?.status
                                    != newItem.waitlist?.status
                                    -> false

                                // The derived action zone is compared so that a change in which
                                // actions the cell offers refreshes the row even when no raw field
                                // shown above changed.
                                oldItem.getCellActionZone()
                                    != newItem.getCellActionZone()
                                    -> false

                                else -> true
                            } else false
                        }

                        // for anything else the items set must be the same
                        else -> false
                    }
                }
            }

    /**
     * Called to check whether two objects represent the same item.
     */
    override fun areItemsTheSame(oldItem: Any, newItem: Any) =

            // always check that we are the same class
            when {
                // a false here is bad fast early exit
                oldItem.javaClass != newItem.javaClass -> false

                // log the debug for tracking
                else -> {
                    // Only oldItem is logged, since both items share the same class by this point.
                    Log.d("areItemsTheSame", "oldItem is $oldItem")

                    // Any two items of the same listed class count as the same item, except
                    // appointments, which must share an id, and this relies on
                    // areContentsTheSame to spot differences.
                    when (oldItem) {
                        is Unit -> true
                        is CellErrorOrEmpty -> true
                        is CellAppointmentsOffer -> true
                        is CellAppointmentsSectionHeader -> true
                        is Appointment -> newItem is Appointment && oldItem.id == newItem.id
                        is CellLazyLoad -> true
                        else -> false
                    }
                }
            }
}
