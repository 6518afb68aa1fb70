package epic.mychart.android.library.appointments;

import java.util.concurrent.Callable;

/**
    Callable task that hides the loading dialog of the appointment list fragment.
 */
class AppointmentListRefreshTask implements Callable<Void>
{

    final AppointmentListFragment fragment;
    final AppointmentListFragment owner;
    public AppointmentListRefreshTask(AppointmentListFragment owner, AppointmentListFragment fragment) {
        this.fragment = fragment;
        this.owner = owner;
    }

    @Override
    public Void call()
    {
        AppointmentListFragment.hideLoadingDialogAlt(fragment);
        return null;
    }


}
