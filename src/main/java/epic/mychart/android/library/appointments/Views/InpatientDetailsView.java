/*
 * Displays the location section of an appointment: location name, arrival location, address,
 * arrival instructions, phone, and map, calendar and call buttons. Construction inflates the
 * layout and caches each child. setViewModel accepts only an AppointmentViewModel, stores it,
 * clears earlier bindings for this view and binds one listener per property; each listener writes
 * text, visibility, icons, click handlers or accessibility settings onto those children. Click
 * handlers read the stored model when tapped. The address container depends on both the address
 * label and the map button, so the address and directions listeners both recompute it.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentCellViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.TextViewUtil;

public class InpatientDetailsView extends FrameLayout implements SectionViewModelReceiver {
    private TextView locationNameLabel;

    private TextView arrivalLocationLabel;

    private TextView addressLabel;

    private TextView arrivalInstructionsLabel;

    private TextView phoneLabel;

    private CoreButton mapButton;

    private CoreButton calendarButton;

    private CoreButton callButton;

    private LinearLayout addressInformationContainer;

    /**
     * Model from the last accepted setViewModel call; the button click handlers read it at tap
     * time rather than capturing it.
     */
    private AppointmentViewModel viewModel;

    // Constructors/initialization
    @Keep
    public InpatientDetailsView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public InpatientDetailsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public InpatientDetailsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this view as the root attaches the layout here, so the findViewById calls
        // below search this frame's own children.
        View.inflate(getContext(), R.layout.wp_apt_future_appointment_inpatient_location, this);

        locationNameLabel = findViewById(R.id.wp_location_name_label);
        arrivalLocationLabel = findViewById(R.id.wp_futureappointment_arrivallocation);
        addressLabel = findViewById(R.id.wp_location_address_label);
        arrivalInstructionsLabel = findViewById(R.id.wp_arrival_instructions_label);
        phoneLabel = findViewById(R.id.wp_location_phone_label);
        mapButton = findViewById(R.id.wp_map_button);
        calendarButton = findViewById(R.id.wp_calendar_button);
        callButton = findViewById(R.id.wp_call_button);
        addressInformationContainer = findViewById(R.id.wp_address_information_container);
    }

    /**
     * Shows the address block when at least one of the map button and the address label is
     * VISIBLE, and hides it otherwise. For example, map button GONE and address label VISIBLE
     * gives VISIBLE; both GONE, or one INVISIBLE and the other GONE, gives GONE, because INVISIBLE
     * does not count as visible.
     */
    private void updateAddressContainerVisibility() {
        if (mapButton.getVisibility() == VISIBLE || addressLabel.getVisibility() == VISIBLE) {
            addressInformationContainer.setVisibility(VISIBLE);
        } else {
            addressInformationContainer.setVisibility(GONE);
        }
    }

    // SectionViewModelReceiver
    @Override
    public void setViewModel(@NonNull AppointmentCellViewModel viewModel) {
        // A model of another type leaves both the view and its stored model unchanged.
        if (!(viewModel instanceof AppointmentViewModel)) {
            return;
        }
        AppointmentViewModel vm = (AppointmentViewModel)viewModel;
        // Stored before any binding so that a handler attached below always finds a model to act
        // on.
        this.viewModel = vm;
        // Runs before any new binding so that bindings this view holds from an earlier model are
        // dropped first; otherwise a previous model's listeners could keep writing into these
        // labels.
        PEBindingManager.removeBindingsFromObserver(this);

        vm.locationName.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, DisplayText>() {
            @Override
            public void onChange(InpatientDetailsView view, DisplayText oldValue, DisplayText newValue) {
                // A null value becomes null text rather than failing; otherwise the DisplayText is
                // resolved against this view's context.
                String textVal = newValue == null ? null : newValue.resolveString(view.getContext());
                TextViewUtil.setText(view.locationNameLabel, textVal);
            }
        });

        vm.dateDisplay.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, DisplayText>() {
            @Override
            public void onChange(InpatientDetailsView view, DisplayText oldValue, DisplayText newValue) {
                String textVal = newValue == null ? null : newValue.resolveString(view.getContext());
                // The date display text goes into the arrival location label.
                TextViewUtil.setText(view.arrivalLocationLabel, textVal);
            }
        });

        vm.address.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, DisplayText>() {
            @Override
            public void onChange(InpatientDetailsView view, DisplayText oldValue, DisplayText newValue) {
                String textVal = newValue == null ? null : newValue.resolveString(view.getContext());
                TextViewUtil.setText(view.addressLabel, textVal);

                // Rechecked after each address update, because the address label is one of the
                // container's two inputs.
                view.updateAddressContainerVisibility();
            }
        });

        vm.detailText.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, DisplayText>() {
            @Override
            public void onChange(InpatientDetailsView view, DisplayText oldValue, DisplayText newValue) {
                String textVal = newValue == null ? null : newValue.resolveString(view.getContext());
                TextViewUtil.setText(view.arrivalInstructionsLabel, textVal);
            }
        });

        vm.phoneNumber.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, DisplayText>() {
            @Override
            public void onChange(InpatientDetailsView view, DisplayText oldValue, DisplayText newValue) {
                String textVal = newValue == null ? null : newValue.resolveString(view.getContext());
                TextViewUtil.setText(view.phoneLabel, textVal);
            }
        });

        vm.callButton.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, IconTextButtonViewModel>() {
            @Override
            public void onChange(final InpatientDetailsView view, IconTextButtonViewModel oldValue, IconTextButtonViewModel newValue) {
                // With no call button model, the button is hidden, its click handler is removed
                // and the phone label returns to automatic accessibility handling.
                if (newValue == null) {
                    view.callButton.setVisibility(View.GONE);
                    InstrumentationCallbacks.setOnClickListenerCalled(view.callButton, null);
                    view.phoneLabel.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                } else {
                    view.callButton.setVisibility(View.VISIBLE);
                    view.callButton.setText(newValue.getText(InpatientDetailsView.this.getContext()));
                    view.callButton.setIcon(newValue.getIconDrawable(InpatientDetailsView.this.getContext()));
                    // While the call button shows, the phone label is excluded from accessibility
                    // services.
                    view.phoneLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    InstrumentationCallbacks.setOnClickListenerCalled(view.callButton, new OnClickListener() {
                        @Override
                        public void onClick(View clickedView) {
                            // Reads the model stored on the view at tap time, so a tap goes to
                            // whichever model is current; nothing happens if none is stored.
                            final AppointmentViewModel vm = view.viewModel;
                            if (vm != null) {
                                vm.callPhone(view.getContext());
                            }
                        }
                    });
                }
            }
        });

        vm.callLabel.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, DisplayText>() {
            @Override
            public void onChange(InpatientDetailsView view, DisplayText oldValue, DisplayText newValue) {
                String stringDesc = newValue == null ? null : newValue.resolveString(view.getContext());
                // The callLabel text becomes the call button's content description; a null value
                // sets it to null.
                view.callButton.setContentDescription(stringDesc);
            }
        });

        vm.directionsButton.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, IconTextButtonViewModel>() {
            @Override
            public void onChange(final InpatientDetailsView view, IconTextButtonViewModel oldValue, IconTextButtonViewModel newValue) {
                // Without a directions model, the map button is hidden and loses its click
                // handler. With one, it shows the model's text and icon and, when tapped, opens
                // directions for the current model.
                if (newValue == null) {
                    view.mapButton.setVisibility(View.GONE);
                    InstrumentationCallbacks.setOnClickListenerCalled(view.mapButton, null);
                } else {
                    view.mapButton.setVisibility(View.VISIBLE);
                    view.mapButton.setText(newValue.getText(InpatientDetailsView.this.getContext()));
                    view.mapButton.setIcon(newValue.getIconDrawable(InpatientDetailsView.this.getContext()));
                    InstrumentationCallbacks.setOnClickListenerCalled(view.mapButton, new OnClickListener() {
                        @Override
                        public void onClick(View clickedView) {
                            final AppointmentViewModel vm = view.viewModel;
                            if (vm != null) {
                                vm.openDirections(view.getContext());
                            }
                        }
                    });
                }

                // Runs in both branches because the map button's visibility is the other input to
                // the address container's visibility.
                view.updateAddressContainerVisibility();
            }
        });

        vm.directionsLabel.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, DisplayText>() {
            @Override
            public void onChange(InpatientDetailsView view, DisplayText oldValue, DisplayText newValue) {
                String stringDesc = newValue == null ? null : newValue.resolveString(view.getContext());
                // This follows the call button pattern: directionsLabel supplies the map button's
                // content description.
                view.mapButton.setContentDescription(stringDesc);
            }
        });

        vm.calendarButton.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, IconTextButtonViewModel>() {
            @Override
            public void onChange(final InpatientDetailsView view, IconTextButtonViewModel oldValue, IconTextButtonViewModel newValue) {
                // Null hides the calendar button and removes its handler; otherwise a tap calls
                // addToCalendar on the model stored at tap time.
                if (newValue == null) {
                    view.calendarButton.setVisibility(View.GONE);
                    InstrumentationCallbacks.setOnClickListenerCalled(view.calendarButton, null);
                } else {
                    view.calendarButton.setVisibility(View.VISIBLE);
                    view.calendarButton.setText(newValue.getText(InpatientDetailsView.this.getContext()));
                    view.calendarButton.setIcon(newValue.getIconDrawable(InpatientDetailsView.this.getContext()));
                    InstrumentationCallbacks.setOnClickListenerCalled(view.calendarButton, new OnClickListener() {
                        @Override
                        public void onClick(View clickedView) {
                            final AppointmentViewModel vm = view.viewModel;
                            if (vm != null) {
                                // Unlike the call and directions actions, addToCalendar takes no
                                // context.
                                vm.addToCalendar();
                            }
                        }
                    });
                }
            }
        });
    }
}
