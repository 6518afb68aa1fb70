/*
 * Drives the get-ready section of an appointment. update checks whether any configured get-ready
 * item applies, sets a section header, and then rebuilds or refreshes a list of item view models
 * for the appointment's display configuration. Each item view model is created by reflection from
 * its item type and given this object as its target, so item callbacks arrive here and are
 * forwarded to one GetReadyListener set through setTarget. The nested state keeps the last
 * configuration and an observable list with one entry per configured type; a type that should not
 * show has a null view model. Each forwarded callback is dropped while no listener is set.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.springboard.CustomFeature;

import java.util.ArrayList;
import java.util.List;

public class GetReadyViewModel implements AppointmentCellViewModel,
        EcheckinDetailViewModel.DetailListener, AppointmentConfirmViewModel.ConfirmErrorListener, CopayDetailViewModel.CopayNavigator,
        AppointmentGroup.AppointmentActionListener, HelloPatientViewModel.HelloPatientListener, AppointmentFeaturesViewModel.FeatureSelectionListener,
        VisitGuideViewModel.VisitGuideListener, HardwareTestViewModel.HardwareTestListener, GetReadyListItemViewModel.ItemListener {

    /**
     * Holds one entry per get-ready item type of the current display configuration.
     * Entries for items that should not be shown keep their type without a view model.
     */
    public static class GetReadyItemState {
        /**
         * Pairs an item type with its view model; viewModel is null when the type is configured
         * but should not currently display.
         */
        public static class GetReadyItemEntry {
            public final GetReadyItemType itemType;
            public final ItemViewModel viewModel;

            private GetReadyItemEntry(GetReadyItemType itemType, ItemViewModel viewModel) {
                this.itemType = itemType;
                this.viewModel = viewModel;
            }

        }

        /**
         * Configuration used for the last full rebuild. It is compared by reference to choose
         * between rebuilding and updating in place.
         */
        private AppointmentDisplayConfiguration displayConfiguration;
        private GetReadyViewModel owner;

        public static void setOwner(GetReadyItemState state, GetReadyViewModel owner) {
            state.owner = owner;
        }

        /**
         * Observable list the section's items come from. A rebuild replaces it wholesale; an
         * update changes it entry by entry.
         */
        public final PEListObservable<GetReadyItemEntry> items = new PEListObservable<>(new ArrayList<GetReadyItemEntry>());

        /**
         * Passing the same configuration object again updates the existing entries in place. Any
         * other object, even one with equal content, triggers a full rebuild with fresh view
         * models in the configuration's order. For example, types A, B and C where only B should
         * display give the entries (A, null), (B, view model), (C, null).
         */
        private void refreshItems(AppointmentDisplayConfiguration displayConfiguration, AppointmentFlagsViewModel appointmentFlags) {
            if (this.displayConfiguration == displayConfiguration) {
                updateItems(displayConfiguration.getOrderedGetReadyItems(), appointmentFlags);
                return;
            }

            this.displayConfiguration = displayConfiguration;
            ArrayList<GetReadyItemEntry> newEntries = new ArrayList<>();
            List<GetReadyItemType> displayItems = displayConfiguration.getOrderedGetReadyItems();

            for (GetReadyItemType itemType : displayItems) {
                ItemViewModel itemViewModel = null;
                try {
                    // Every configured type is instantiated, even one that will be hidden, so a
                    // class without an accessible no-argument constructor raises an Error here
                    // whatever the flags say. For hidden types the instance is discarded.
                    itemViewModel = (ItemViewModel) itemType.getItemViewModelClass().newInstance();
                } catch (Exception e) {
                    throw(new Error("Each FutureDetailItemViewModel should implement a constructor with no parameters"));
                }

                if (itemType.shouldDisplayItem(appointmentFlags)) {
                    // The target is set before update, so the item already has its listener when
                    // it computes its state from the flags.
                    itemViewModel.setTarget(owner);
                    itemViewModel.update(appointmentFlags);
                    newEntries.add(new GetReadyItemEntry(itemType, itemViewModel));
                } else {
                    newEntries.add(new GetReadyItemEntry(itemType, null));
                }
            }

            items.setList(newEntries);
        }

        /**
         * Walks the current entries by index and never adds or removes one, so list length and
         * order stay the same. Entries whose type is not in displayItems are left as they are.
         * Types that should now hide get a null view model. Hidden types that should now show get
         * a newly created view model. Visible ones are updated with the new flags.
         */
        private void updateItems(List<GetReadyItemType> displayItems, AppointmentFlagsViewModel appointmentFlags) {
            // Only entries whose type is still configured are updated in place
            for (int i = 0; i < items.size(); ++i) {
                GetReadyItemEntry oldEntry = items.get(i);
                // refreshItems only stores non-null entries, so this skip guards against entries
                // placed by other means.
                if (oldEntry == null) {
                    continue;
                }

                GetReadyItemEntry entry = oldEntry;
                GetReadyItemType itemType = entry.itemType;
                ItemViewModel itemViewModel = entry.viewModel;
                if (!displayItems.contains(itemType)) {
                    continue;
                }
                if (!itemType.shouldDisplayItem(appointmentFlags)) {
                    // Entries have final fields, so a visibility change is made by replacing the
                    // entry at the same index.
                    items.replace(i, new GetReadyItemEntry(itemType, null));
                    continue;
                }
                if (itemViewModel == null) {
                    ItemViewModel newItemViewModel = null;
                    try {
                        newItemViewModel = (ItemViewModel) itemType.getItemViewModelClass().newInstance();
                    } catch (Exception e) {
                        throw(new Error("Each FutureDetailItemViewModel should implement a constructor with no parameters"));
                    }

                    newItemViewModel.setTarget(owner);
                    newItemViewModel.update(appointmentFlags);

                    items.replace(i, new GetReadyItemEntry(itemType, newItemViewModel));
                    continue;
                }

                // Already visible, so the existing view model is kept and refreshed with the new
                // flags.
                itemViewModel.update(appointmentFlags);
            }
        }

        public static void refreshItemsFor(GetReadyItemState state, AppointmentDisplayConfiguration displayConfiguration, AppointmentFlagsViewModel appointmentFlags) {
            state.refreshItems(displayConfiguration, appointmentFlags);
        }
    }

    // Section header
    public final PEChangeObservable stateObservable = new PEChangeObservable<>(null);

    public final GetReadyItemState itemState = new GetReadyItemState();

    {
        // Must run before any update, because refreshItems hands owner to each item it creates.
        GetReadyItemState.setOwner(itemState, this);
    }

    /**
     * Returns true as soon as one type in the appointment's display configuration should display;
     * a new flags object is built for each type checked. An empty configuration gives false.
     */
    public static boolean hasGetReadyItems(AppointmentHolder appointmentHolder) {
        AppointmentDisplayConfiguration displayConfiguration = AppointmentDisplayConfiguration.displayConfigurationForAppointment(appointmentHolder.appointment);

        for (GetReadyItemType itemType : displayConfiguration.getOrderedGetReadyItems()) {
            if (itemType.shouldDisplayItem(new AppointmentFlagsViewModel(appointmentHolder.appointment, appointmentHolder.getPrimaryFlag(), appointmentHolder.getSecondaryFlag()))) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void update(final AppointmentHolder holder) {
        // With no applicable item, the header and items keep whatever they held from an earlier
        // update.
        if (!hasGetReadyItems(holder)) {
            return;
        }

        final boolean fIsEvisit = holder.appointment.hasEVisit();
        // The header text is resolved only when a Context is provided. E-visits use a title that
        // embeds the configured e-visit name; other appointments use the plain title.
        stateObservable.setValue(new SectionHeaderViewModel(new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
            @Override
            public String provide(Context context) {
                if (fIsEvisit) {
                    return context.getString(R.string.wp_future_appointment_get_ready_section_header_title_evisit, CustomStrings.getStringValue(context, CustomStrings.StringType.EVISIT_TITLE));
                } else {
                    return context.getString(R.string.wp_future_appointment_get_ready_section_header_title);
                }
            }
        })));

        // Items are rebuilt or updated in place depending on whether
        // displayConfigurationForAppointment returns the same instance as the one used for the
        // last rebuild.
        GetReadyItemState.refreshItemsFor(itemState, AppointmentDisplayConfiguration.displayConfigurationForAppointment(holder.appointment), new AppointmentFlagsViewModel(holder.appointment, holder.getPrimaryFlag(), holder.getSecondaryFlag()));
    }

    @Override
    public void setTarget(Object listener) {
        // Objects that are not a GetReadyListener are ignored, and the previous listener stays in
        // place.
        if (listener instanceof GetReadyListener) {
            this.listener = (GetReadyListener)listener;
        }
    }

    /**
     * Receives every callback that the item view models route through this object.
     */
    public interface GetReadyListener {
        void onClosed();
        void onActionSelected(ServiceResponse serviceResponse, Appointment appointment);
        void onOrganizationSelected(String orgId, OrganizationInfo orgInfo);
        void onDetailsUpdated(DisplayText detailsText);
        void onDetailsCleared();
        void onViewCompleted(Appointment appointment);
        void onFeatureSelected(CustomFeature customFeature, List customFeatures);
        void navigateToCopayAppointment(Appointment copayAppointment);
        void showCopayAppointmentList(Appointment selectedAppointment);
        void onRescheduleRequested(Appointment appointment);
        void onHardwareTestRequested(Appointment appointment);
        void onViewResponse(Appointment appointment);
        void onViewNotStarted(Appointment appointment);
        void onPaymentRequested(Appointment appointment);
        void onViewRegistration(Appointment appointment);
    }

    /**
     * Null until setTarget receives a GetReadyListener.
     */
    private GetReadyListener listener;

    @Override
    public void onViewCompleted(Appointment appointment) {
        if (listener != null) {
            listener.onViewCompleted(appointment);
        }
    }

    @Override
    public void onFeatureSelected(CustomFeature feature, List allFeatures) {
        if (listener != null) {
            listener.onFeatureSelected(feature, allFeatures);
        }
    }

    @Override
    public void navigateToCopayAppointment(Appointment copayAppointment) {
        if (listener != null) {
            listener.navigateToCopayAppointment(copayAppointment);
        }
    }

    @Override
    public void showCopayAppointmentList(Appointment selectedAppointment) {
        if (listener != null) {
            listener.showCopayAppointmentList(selectedAppointment);
        }
    }

    @Override
    public void onDetailsUpdated(DisplayText detailsText) {
        if (listener != null) {
            listener.onDetailsUpdated(detailsText);
        }
    }

    @Override
    public void onDetailsCleared() {
        if (listener != null) {
            listener.onDetailsCleared();
        }
    }

    /**
     * A confirm error is reported as an action selection, carrying the failed service response and
     * its appointment.
     */
    @Override
    public void onConfirmError(ServiceResponse serviceResponse, Appointment appointmentForService) {
        if (listener != null) {
            listener.onActionSelected(serviceResponse, appointmentForService);
        }
    }

    /**
     * Appointment clicks are reported through onViewResponse, the same call that onViewResponse
     * below makes.
     */
    @Override
    public void onAppointmentClicked(Appointment appointment) {
        if (listener != null) {
            listener.onViewResponse(appointment);
        }
    }

    @Override
    public void onOrganizationClicked(String orgId, OrganizationInfo orgInfo) {
        if (listener != null) {
            listener.onOrganizationSelected(orgId, orgInfo);
        }
    }

    @Override
    public void onRescheduleRequested(Appointment appointment) {
        if (listener != null) {
            listener.onRescheduleRequested(appointment);
        }
    }

    @Override
    public void onHardwareTestRequested(Appointment appointment) {
        if (listener != null) {
            listener.onHardwareTestRequested(appointment);
        }
    }

    @Override
    public void onViewResponse(Appointment appointment) {
        if (listener != null) {
            listener.onViewResponse(appointment);
        }
    }

    @Override
    public void onViewNotStarted(Appointment appointment) {
        if (listener != null) {
            listener.onViewNotStarted(appointment);
        }
    }

    /**
     * A visit guide request is reported to the listener as onClosed.
     */
    @Override
    public void onVisitGuideRequested() {
        if (listener != null) {
            listener.onClosed();
        }
    }

    @Override
    public void onPaymentRequested(Appointment appointment) {
        if (listener != null) {
            listener.onPaymentRequested(appointment);
        }
    }

    @Override
    public void onViewRegistration(Appointment appointment) {
        if (listener != null) {
            listener.onViewRegistration(appointment);
        }
    }
}
