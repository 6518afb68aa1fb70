/*
 * Builds the while-you-wait section of a future appointment: update checks the appointment's
 * display configuration for any item type to show, publishes a section header, and hands the
 * configuration plus a feature wrapper to the nested manager. The manager keeps one slot per
 * configured item type in an observable list, creating each item view model by reflection,
 * pointing it at the owning view model and loading it, or leaving the slot empty when the type
 * should not show. Item selections come back through onFeatureSelected and are passed to whatever
 * WhileYouWaitListener setTarget stored. The constructor wires the manager's owner, which must
 * happen before any refresh.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DisplayText.StringProviderText;
import epic.mychart.android.library.customobjects.DisplayText.StringProviderText.StringProvider;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.springboard.CustomFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for setting up while you wait items for a future appointment.
 */

public class WhileYouWaitViewModel implements AppointmentCellViewModel, AppointmentFeaturesViewModel.FeatureSelectionListener{

    public interface WhileYouWaitListener {
        void onFeatureUpdated(CustomFeature feature, List additionalData);
    }

    public static class WhileYouWaitManager {
        public static class WhileYouWaitSlot {
            /**
             * A slot with a null viewModel marks a configured type that is currently hidden,
             * keeping its position in the list.
             */
            public WhileYouWaitSlot(WhileYouWaitItemType type, FeaturesUpdatable widget) {
                this.type = type;
                this.viewModel = widget;
            }

            public final WhileYouWaitItemType type;

            public final FeaturesUpdatable viewModel;
        }

        public final PEListObservable<WhileYouWaitSlot> items = new PEListObservable<>(new ArrayList<WhileYouWaitSlot>());
        private WhileYouWaitViewModel owner;

        public static void setOwner(WhileYouWaitManager manager, WhileYouWaitViewModel owner) {
            manager.owner = owner;
        }

        private void refreshItems(AppointmentDisplayConfiguration configuration, AppointmentFeaturesItem target) {
            // The configuration is compared by reference: the same instance updates slots in
            // place, while a different one, even with equal content, rebuilds the whole list.
            if(this.configuration == configuration) {
                this.refreshExistingItems(configuration.getOrderedWhileYouWaitItems(), target);
            }
            else {
                this.configuration = configuration;
                List<WhileYouWaitSlot> slotList = new ArrayList<>();

                List<WhileYouWaitItemType> types = configuration.getOrderedWhileYouWaitItems();

                for(WhileYouWaitItemType type : types) {
                    FeaturesUpdatable widget;

                    try {
                        // Item classes need a public no-argument constructor; any failure to
                        // create or cast the instance is rethrown as an Error.
                        widget = (FeaturesUpdatable) type.getItemViewModelClass().newInstance();
                    } catch (Exception e) {
                        throw new Error("Each FutureDetailItemViewModel should implement a constructor with no parameters");
                    }

                    boolean displayItem = type.shouldDisplayItem(target);
                    if (displayItem) {
                        widget.setTarget(this.owner);
                        widget.loadFeatures(target);
                        WhileYouWaitSlot slot = new WhileYouWaitSlot(type, widget);
                        slotList.add(slot);
                    } else {
                        WhileYouWaitSlot slot = new WhileYouWaitSlot(type, null);
                        slotList.add(slot);
                    }
                }

                // The new list replaces the old one in a single setList call.
                items.setList(slotList);
            }
        }

        private void refreshExistingItems(List<WhileYouWaitItemType> types, AppointmentFeaturesItem target) {
            for(int i = 0; i < items.size(); i++) {
                WhileYouWaitSlot slot = items.get(i);

                if(slot != null) {
                    WhileYouWaitItemType itemType = slot.type;
                    FeaturesUpdatable widget = slot.viewModel;

                    // Slots whose type is no longer configured are left untouched, and types newly
                    // added to the configuration get no slot here.
                    if(types.contains(itemType)) {
                        boolean displayItem = itemType.shouldDisplayItem(target);
                        if (displayItem) {
                            // A type that was hidden and now shows gets a fresh item view model;
                            // one already present is only reloaded.
                            if(widget == null) {
                                try {
                                    widget = (FeaturesUpdatable) itemType.getItemViewModelClass().newInstance();
                                } catch (Exception e) {
                                    throw new Error("Each FutureDetailItemViewModel should implement a constructor with no parameters");
                                }
                                widget.setTarget(this.owner);
                                widget.loadFeatures(target);
                                items.replace(i, new WhileYouWaitSlot(itemType, widget));
                            }
                            else {
                                widget.loadFeatures(target);
                            }
                        } else {
                            // A type that should no longer show has its slot swapped for an empty
                            // one, dropping the old item view model.
                            items.replace(i, new WhileYouWaitSlot(itemType, null));
                        }
                    }
                }
            }
        }

        private AppointmentDisplayConfiguration configuration;

        public static void refresh(WhileYouWaitManager manager, AppointmentDisplayConfiguration configuration, AppointmentFeaturesItem target) {
            manager.refreshItems(configuration, target);
        }

    }

    public final PEChangeObservable<SectionHeaderViewModel> whileYouWaitItems = new PEChangeObservable<>(null);

    private WhileYouWaitListener listener;

    public static boolean hasWhileYouWaitItems(@NonNull AppointmentHolder holder) {
        // Returns true at the first type whose shouldDisplayItem accepts the appointment; an empty
        // ordered list yields false.
        AppointmentDisplayConfiguration configuration = AppointmentDisplayConfiguration.displayConfigurationForAppointment(holder.appointment);
        List<WhileYouWaitItemType> types = configuration.getOrderedWhileYouWaitItems();

        AppointmentFeaturesItem feature = new AppointmentFeaturesItem(holder.appointment);

        for(WhileYouWaitItemType type : types) {
            if(type.shouldDisplayItem(feature)) {
                return true;
            }
        }

        return false;
    }

    public final WhileYouWaitManager manager = new WhileYouWaitManager();

    public WhileYouWaitViewModel() {
        // Registers this instance as the manager's owner, which is what each created item receives
        // as its target.
        WhileYouWaitManager.setOwner(this.manager, this);
    }

    @Override
    public void onFeatureSelected(CustomFeature feature, List additionalData) {
        if (listener != null) {
            listener.onFeatureUpdated(feature, additionalData);
        }
    }


    @Override
    public void setTarget(Object o) {
        // Any other object, including null, is ignored and leaves the current listener in place.
        if (o instanceof WhileYouWaitListener) {
            listener = (WhileYouWaitListener)o;
        }
    }

    @Override
    public void update(@NonNull AppointmentHolder holder) {
        // When nothing would show, the header and slots are left as they were rather than cleared.
        if(!hasWhileYouWaitItems(holder)) {
            return;
        }

        StringProvider provider = new StringProvider() {
            @Override
            public String provide(Context context) {
                return context.getString(R.string.wp_future_appointment_while_you_wait_header_title);
            }
        };

        SectionHeaderViewModel model = new SectionHeaderViewModel(new StringProviderText(provider));
        whileYouWaitItems.setValue(model);

        // The configuration is fetched again here; whether it is the same instance as last time
        // decides between in-place refresh and full rebuild.
        AppointmentDisplayConfiguration configuration = AppointmentDisplayConfiguration.displayConfigurationForAppointment(holder.appointment);

        AppointmentFeaturesItem feature = new AppointmentFeaturesItem(holder.appointment);
        WhileYouWaitManager.refresh(this.manager, configuration, feature);
    }
}
