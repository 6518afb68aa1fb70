/*
 * Casts the manager's key to AppointmentsKey, giving null for any other key type.
 */
package edu.alrizo.alrizo.utility.appointments

val AppointmentsManager.appointmentsKeyOrNull get() = appointmentsKey as? AppointmentsKey
