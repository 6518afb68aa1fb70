/*
 * Passes itself to the NotifierListener given at construction whenever notifyListener is called;
 * that listener is called without a null check.
 */
package epic.mychart.android.library.appointments.ViewModels;

public class ViewModelNotifier implements AppointmentBannerListener {
    public interface NotifierListener {
        void onChanged(ViewModelNotifier holder);
    }

    private NotifierListener listener;

    public ViewModelNotifier(NotifierListener listener) {
        this.listener = listener;
    }

    public void notifyListener() {
        listener.onChanged(this);
    }
}
