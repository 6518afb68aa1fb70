/*
 * One menu row: its shown title and an optional feature path to open.
 */
package edu.alrizo.alrizo.ui.account.notificationsettings

class NotificationSettingsMenuOption(val title: String, val path: String? = null)
