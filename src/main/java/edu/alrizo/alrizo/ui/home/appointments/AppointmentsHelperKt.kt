@file:JvmName("AppointmentsHelperKt")

package edu.alrizo.alrizo.ui.home.appointments

import edu.alrizo.alrizo.data.model.Appointment

/* --------------------------------------------
        Any.isListOfAppointments()
-------------------------------------------- */
internal fun Any.isListOfAppointments() = this is List<*> && all { item -> item is Appointment }

/* --------------------------------------------
        Any?.isValidAppointmentList()
-------------------------------------------- */
internal fun Any?.isValidAppointmentList() = this is List<*> && isNotEmpty()
