/*
 * Holds the state behind a section header: the organization name and an incomplete flag, both
 * exposed through observables. The flag is true exactly when a non-empty items list was given.
 * getInfoPopup pairs the organization info text with those items for a popup, and returns null
 * when either is missing.
 */
package epic.mychart.android.library.shared.ViewModels;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.ViewModels.AppointmentBannerListener;
import epic.mychart.android.library.customobjects.DisplayText;

import java.util.List;

/**
 * View Model for {@link SectionHeaderView}.
 *
 * This view model provies logic to show and hide organization info.
 */
public class SectionHeaderViewModel implements AppointmentBannerListener {

    private final PEChangeObservable<DisplayText> organizationObservable = new PEChangeObservable<>(null);

    private final PEChangeObservable<Boolean> incompleteObservable = new PEChangeObservable<>(null);

    private List items;
    private DisplayText organizationInfo;

    public SectionHeaderViewModel(DisplayText organization) {
        this(organization, null, null);
    }

    public OrganizationInfo2 getInfoPopup() {
        // No popup without items or info text. For example, the one-argument constructor leaves
        // both null, so it always gets null here.
        if (items == null || items.size() == 0 || organizationInfo == null) {
            return null;
        }

        return new OrganizationInfo2(organizationInfo, items);
    }

    public SectionHeaderViewModel(DisplayText organization, List items, DisplayText organizationInfo) {
        this.items = items;
        this.organizationInfo = organizationInfo;

        // Showing management
        setOrganization(organization);
        // Incomplete is derived once from the items list; an empty or null list gives false.
        setIncomplete(items != null && items.size() > 0);
    }

    public void setOrganization(DisplayText organization) {
        this.organizationObservable.setValue(organization);
    }

    public void setIncomplete(Boolean isIncomplete) {
        this.incompleteObservable.setValue(isIncomplete);
    }

    public PEChangeObservable<DisplayText> getOrganizationObservable() {
        return organizationObservable;
    }

    public PEChangeObservable<Boolean> getIncompleteObservable() {
        return incompleteObservable;
    }

    /**
     * Pair of organization text and items shown by the popup. The text is resolved against a
     * Context only when it is read.
     */
    public static class OrganizationInfo2 {
        private List items;
        private DisplayText organization;

        public String getOrganizationText(Context context) {
            return organization.resolveString(context);
        }

        public List getItems() {
            return items;
        }

        public OrganizationInfo2(@NonNull DisplayText organization, List items) {
            this.organization = organization;
            this.items = items;
        }
    }
}
