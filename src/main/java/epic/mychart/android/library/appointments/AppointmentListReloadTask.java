/*
 * A Callable that hides the appointment list fragment's loading dialog. call() passes fragment,
 * not owner, to the static hideLoadingDialogFor helper and returns null as Callable<Void>
 * requires.
 */
package epic.mychart.android.library.appointments;

import java.util.concurrent.Callable;

class AppointmentListReloadTask implements Callable<Void> {
    final AppointmentListFragment fragment;
    final AppointmentListFragment owner;
    public AppointmentListReloadTask(AppointmentListFragment owner, AppointmentListFragment fragment) {
        this.fragment = fragment;
        this.owner = owner;
    }

    @Override
    public Void call() {
        AppointmentListFragment.hideLoadingDialogFor(this.fragment);
        return null;
    }
}
