/*
 * Holds a single integer in a change observable that starts at 0 and is then set to the
 * constructor value.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

public class ItemViewModelHolder implements AppointmentBannerListener {

    public PEChangeObservable<Integer> valueObservable;

    public ItemViewModelHolder(int value) {
        this.valueObservable = new PEChangeObservable<>(0);
        this.valueObservable.setValue(value);
    }
}
