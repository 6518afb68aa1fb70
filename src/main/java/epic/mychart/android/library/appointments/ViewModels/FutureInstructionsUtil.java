package epic.mychart.android.library.appointments.ViewModels;

/**
 * Declares no members, so it offers nothing to call.
 */
public final class FutureInstructionsUtil
{
}
