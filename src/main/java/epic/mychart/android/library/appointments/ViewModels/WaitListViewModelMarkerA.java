/*
 * Empty final class that declares no members.
 */
package epic.mychart.android.library.appointments.ViewModels;

public final class WaitListViewModelMarkerA {}
