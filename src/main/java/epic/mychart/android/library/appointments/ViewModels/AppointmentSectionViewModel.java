package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;

import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Base view model for a section with a detail header and a list of items.
 */
public abstract class AppointmentSectionViewModel {
    public final PEChangeObservable<SectionHeaderViewModel> header = new PEChangeObservable<>(null);
    public final PEListObservable items = new PEListObservable<>(new ArrayList<>());

    /**
     * Handles an event from a list item. Does nothing by default.
     */
    public void onEvent(ListItemMarker event) {
    }

    /**
     * In this base class this does the same as reset.
     */
    public void clearItems() {
        items.removeAll();
    }

    /**
     * Only clears the list items; the detail header is left as it is.
     */
    public void reset() {
        items.removeAll();
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Whether the section shows its header above its items.
     */
    public boolean hasHeader() {
        return true;
    }

    /**
     * Whether the section takes part in a refresh of the list.
     */
    public boolean canRefresh() {
        return true;
    }

    public boolean hasVisibleItems() {
        // A disabled section reports no visible items even when its list is non-empty.
        return isEnabled() && items.size() > 0;
    }

    /**
     * A header without an organization does not count as detail data.
     */
    public boolean hasDetailData() {
        SectionHeaderViewModel detail = this.header.getValue();
        if (detail == null) {
            return false;
        }

        return detail.getOrganizationObservable().getValue() != null;
    }

    /**
     * Model for a section view that displays several lists.
     */
    public static abstract class MultiListViewModel extends AppointmentSectionViewModel {
        /**
         * Loads items into the given lists.
         */
        public abstract void loadLists(List firstList, List secondList, List thirdList, List fourthList, List fifthList);
    }

    /**
     * Model for a section view that displays a flat list of models.
     */
    public static abstract class ListViewModel extends AppointmentSectionViewModel {
        /**
         * Loads items into the given lists.
         */
        public abstract void loadItems(List scheduledModels, boolean showSeeAllCard, List pendingModels);

        /**
         * Updates items within the given lists.
         */
        public abstract void updateItems(List scheduledModels, boolean showSeeAllCard, List pendingModels);
    }
}
