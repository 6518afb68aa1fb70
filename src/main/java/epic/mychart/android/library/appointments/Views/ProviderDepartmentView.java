/*
 * Shows a card with a provider's name and type, the department, arrival location, address, arrival
 * instructions and phone, plus a provider photo and call and map buttons, all driven by an
 * AppointmentLocationViewModel. The constructors inflate the layout into this view and cache each
 * child, and setViewModel then binds every observable field so that value changes push text,
 * visibility, accessibility settings and click handlers into those children. The model's enabled
 * flag is shared state: onLayout sets it from whether the arrival instructions are truncated, its
 * listener shows the show-more button and caps the label at four lines, and tapping the label or
 * that button sets it back to false to expand the text. Call and map clicks read the current model
 * at click time and forward to it.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentCellViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentLocationViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.TextViewUtil;

public class ProviderDepartmentView extends FrameLayout implements SectionViewModelReceiver {
    private FrameLayout rootLayout;
    private CardView cardView;
    private TextView providerNameLabel;
    private TextView providerTypeLabel;
    private TextView departmentNameLabel;
    private TextView arrivalLocationLabel;
    private TextView departmentAddressLabel;
    private TextView arrivalInstructionsLabel;
    private CoreButton showMoreButton;
    private TextView departmentPhoneLabel;
    private ProviderImageView providerImageView;
    private CoreButton callButton;
    private CoreButton mapButton;

    /**
     * Last model accepted by setViewModel, null until then; onLayout, resetTruncation and the
     * click handlers read it when they run, so they always act on the current model and do nothing
     * while it is null.
     */
    private AppointmentLocationViewModel viewModel;

    @Keep
    public ProviderDepartmentView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public ProviderDepartmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ProviderDepartmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the inflated layout directly under this FrameLayout,
        // so the lookups below search this view's own subtree; each id must exist in
        // wp_provider_department_view with the matching type for its cast.
        View.inflate(getContext(), R.layout.wp_provider_department_view, this);

        rootLayout = (FrameLayout) findViewById(R.id.wp_root);
        cardView = (CardView) findViewById(R.id.wp_card_view);
        providerNameLabel = (TextView) findViewById(R.id.wp_provider_name_label);
        providerTypeLabel = (TextView) findViewById(R.id.wp_provider_type_label);
        departmentNameLabel = (TextView) findViewById(R.id.wp_department_name_label);
        arrivalLocationLabel = (TextView) findViewById(R.id.wp_arrival_location_label);
        departmentAddressLabel = (TextView) findViewById(R.id.wp_department_address_label);
        arrivalInstructionsLabel = (TextView) findViewById(R.id.wp_arrival_instructions_label);
        showMoreButton = (CoreButton) findViewById(R.id.wp_arrival_instructions_showmorebutton);
        departmentPhoneLabel = (TextView) findViewById(R.id.wp_department_phone_label);
        providerImageView = (ProviderImageView) findViewById(R.id.wp_provider_image_view);
        callButton = (CoreButton) findViewById(R.id.wp_call_button);
        mapButton = (CoreButton) findViewById(R.id.wp_map_button);
    }

    /**
     * Expands the arrival instructions: setting enabled to false reaches the listener bound in
     * setViewModel, which hides the show-more button and lifts the line cap; with no model set
     * nothing changes.
     */
    private void resetTruncation() {
        if (viewModel != null) {
            viewModel.enabled.setValue(Boolean.FALSE);
        }
    }

    /**
     * Zero elevation removes the card's drop shadow.
     */
    public void flattenCard() {
        cardView.setElevation(0);
    }

    /**
     * Clears all four paddings of the inner root layout.
     */
    public void removeRootPadding() {
        rootLayout.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom){
        super.onLayout(changed, left, top, right, bottom);
        // Truncation can only be judged after layout, because it depends on the label's measured
        // width; the check runs only when the bounds changed and a model exists, so a size change
        // such as a rotation re-evaluates it.
        if(changed && viewModel != null) {
            // Empty or whitespace-only instructions always count as not truncated, so the
            // show-more button stays hidden for them; otherwise the answer comes from
            // UiUtil.isTextViewTruncated on the laid-out label.
            Boolean truncationIsEnabled = !StringUtils.isNullOrWhiteSpace(arrivalInstructionsLabel.getText()) && UiUtil.isTextViewTruncated(arrivalInstructionsLabel);
            viewModel.enabled.setValue(truncationIsEnabled);
        }
    }

    @Override
    public void setViewModel(@NonNull AppointmentCellViewModel cellViewModel) {
        // Only location models are handled; any other cell model returns early and leaves the
        // current model and bindings in place.
        if(!(cellViewModel instanceof AppointmentLocationViewModel)) {
            return;
        }
        AppointmentLocationViewModel viewModel = (AppointmentLocationViewModel)cellViewModel;
        this.viewModel = viewModel;

        // Removing this observer's earlier bindings first keeps a reused view from also reacting
        // to a previous model's changes; each bind below registers this view again.
        PEBindingManager.removeBindingsFromObserver(this);

        // OBSERVE: (AppointmentLocationViewModel) provider, department, arrival and phone texts, call and map buttons, provider image
        viewModel.providerName.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(@NonNull ProviderDepartmentView providerView, @Nullable DisplayText old, @Nullable DisplayText value) {
                // bindAndFire calls the listener at once with the current value and again on each
                // change; a null DisplayText clears the label, otherwise the text is resolved
                // against the view's context, and the listeners below follow the same rule.
                TextViewUtil.setText(getProviderNameLabel(providerView), value == null ? null : value.resolveString(providerView.getContext()));
            }
        });
        viewModel.providerLabel.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(@NonNull ProviderDepartmentView providerView, @Nullable DisplayText old, @Nullable DisplayText value) {
                TextViewUtil.setText(getProviderTypeLabel(providerView), value == null ? null : value.resolveString(providerView.getContext()));
            }
        });
        viewModel.departmentName.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(@NonNull ProviderDepartmentView providerView, @Nullable DisplayText old, @Nullable DisplayText value) {
                TextViewUtil.setText(getDepartmentNameLabel(providerView), value == null ? null : value.resolveString(providerView.getContext()));;
            }
        });
        viewModel.appointmentDetail.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(@NonNull ProviderDepartmentView providerView, @Nullable DisplayText old, @Nullable DisplayText value) {
                TextViewUtil.setText(getArrivalLocationLabel(providerView), value == null ? null : value.resolveString(providerView.getContext()));;
            }
        });
        viewModel.directionsText.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(@NonNull ProviderDepartmentView providerView, @Nullable DisplayText old, @Nullable DisplayText value) {
                TextViewUtil.setText(getDepartmentAddressLabel(providerView), value == null ? null : value.resolveString(providerView.getContext()));;
            }
        });
        viewModel.appointmentTime.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(@NonNull final ProviderDepartmentView providerView, @Nullable DisplayText old, @Nullable DisplayText value) {
                // The appointmentTime value fills the arrival instructions label, and every change
                // reattaches click handlers on both the label and the show-more button, each of
                // which expands the text through onShowMoreClick.
                TextViewUtil.setText(getArrivalInstructionsLabel(providerView), value == null ? null : value.resolveString(providerView.getContext()));;
                InstrumentationCallbacks.setOnClickListenerCalled(getArrivalInstructionsLabel(providerView), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onShowMoreClick(providerView);
                    }
                });

                // The show-more button text is reset to the generic show-more string on each
                // change of this value.
                getShowMoreButton(providerView).setText(R.string.wp_generic_show_more);
                InstrumentationCallbacks.setOnClickListenerCalled(getShowMoreButton(providerView), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onShowMoreClick(providerView);
                    }
                });
            }
        });
        // Bound with bind rather than bindAndFire, so nothing happens until enabled is first set
        // by onLayout or resetTruncation.
        viewModel.enabled.bind(this, new IPEChangeEventListener<ProviderDepartmentView, Boolean>() {
            @Override
            public void onChange(@NonNull ProviderDepartmentView providerView, @Nullable Boolean old, @Nullable Boolean value) {
                // true shows the show-more button and caps the instructions at four lines; false
                // hides it and removes the cap by allowing Integer.MAX_VALUE lines.
                getShowMoreButton(providerView).setVisibility(value ? View.VISIBLE : View.GONE);
                getArrivalInstructionsLabel(providerView).setMaxLines(value ? 4 : Integer.MAX_VALUE);
            }
        });
        viewModel.callText.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(@NonNull ProviderDepartmentView providerView, @Nullable DisplayText old, @Nullable DisplayText value) {
                TextViewUtil.setText(getDepartmentPhoneLabel(providerView), value == null ? null : value.resolveString(providerView.getContext()));
            }
        });
        viewModel.callButton.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, IconTextButtonViewModel>() {
            @Override
            public void onChange(@NonNull final ProviderDepartmentView providerView, @Nullable IconTextButtonViewModel old, @Nullable IconTextButtonViewModel value) {
                // With no call button model the button is hidden, its listener removed, and the
                // phone label left to the default accessibility handling, so a screen reader can
                // still reach the number.
                if (value == null) {
                    InstrumentationCallbacks.setOnClickListenerCalled(getCallButton(providerView), null);
                    getCallButton(providerView).setVisibility(View.GONE);
                    getDepartmentPhoneLabel(providerView).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                } else {
                    getCallButton(providerView).setVisibility(View.VISIBLE);
                    getCallButton(providerView).setText(value.getText(getContext()));
                    getCallButton(providerView).setIcon(value.getIconDrawable(getContext()));
                    // While the call button is shown, the phone label is hidden from
                    // accessibility, so the number is announced through the button and not twice.
                    getDepartmentPhoneLabel(providerView).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    InstrumentationCallbacks.setOnClickListenerCalled(getCallButton(providerView), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The model is read when the click happens, not when the listener was
                            // made, so a later setViewModel redirects clicks without rebinding;
                            // without a model the tap does nothing.
                            AppointmentLocationViewModel viewModel = getViewModel(providerView);
                            if (viewModel != null) {
                                viewModel.onCallClicked(providerView.getContext());
                            }
                        }
                    });
                }
            }
        });
        viewModel.directionsButton.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, IconTextButtonViewModel>() {
            @Override
            public void onChange(@NonNull final ProviderDepartmentView providerView, @Nullable IconTextButtonViewModel old, @Nullable IconTextButtonViewModel value) {
                // Mirrors the call button for the map button and address label, except that with
                // no map button the address label is set to IMPORTANT_FOR_ACCESSIBILITY_YES rather
                // than left on AUTO.
                if (value == null) {
                    getMapButton(providerView).setVisibility(View.GONE);
                    InstrumentationCallbacks.setOnClickListenerCalled(getMapButton(providerView), null);
                    getDepartmentAddressLabel(providerView).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                } else {
                    getMapButton(providerView).setVisibility(View.VISIBLE);
                    getMapButton(providerView).setText(value.getText(getContext()));
                    getMapButton(providerView).setIcon(value.getIconDrawable(getContext()));
                    getDepartmentAddressLabel(providerView).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    InstrumentationCallbacks.setOnClickListenerCalled(getMapButton(providerView), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppointmentLocationViewModel viewModel = getViewModel(providerView);
                            if (viewModel != null) {
                                viewModel.onMapClicked(providerView.getContext());
                            }
                        }
                    });
                }
            }
        });

        // AccessibilityText
        viewModel.callAccessibilityText.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(@NonNull ProviderDepartmentView providerView, @Nullable DisplayText old, @Nullable DisplayText value) {
                // Button content descriptions come from separate accessibility texts, so what a
                // screen reader announces can differ from the visible button text; null clears the
                // description.
                getCallButton(providerView).setContentDescription(value == null ? null : value.resolveString(providerView.getContext()));
            }
        });
        viewModel.directionsAccessibilityText.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, DisplayText>() {
            @Override
            public void onChange(@NonNull ProviderDepartmentView providerView, @Nullable DisplayText old, @Nullable DisplayText value) {
                getMapButton(providerView).setContentDescription(value == null ? null : value.resolveString(providerView.getContext()));
            }
        });

        // ProviderImage
        viewModel.providerImage.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, IProviderImageDataSource>() {
            @Override
            public void onChange(@NonNull ProviderDepartmentView providerView, @Nullable IProviderImageDataSource old, @Nullable IProviderImageDataSource value) {
                // A null image source hides the photo; otherwise the photo is shown and loaded
                // along with the provider name.
                if (value == null) {
                    getProviderImageView(providerView).setVisibility(View.GONE);
                } else {
                    getProviderImageView(providerView).setVisibility(View.VISIBLE);
                    AppointmentLocationViewModel vm = getViewModel(providerView);
                    // The name is read from the model at this moment, so a later providerName
                    // change alone does not reload the image; with no model or name an empty
                    // string is passed instead of null.
                    DisplayText name = vm == null ? null : vm.providerName.getValue();
                    String nameStr = name == null ? null : name.resolveString(providerView.getContext());
                    getProviderImageView(providerView).loadImage(value, nameStr == null ? "" : nameStr);
                }
            }
        });
    }

    /************************
     * Internal View Setter Helpers
     **********************/

    private static void onShowMoreClick(ProviderDepartmentView v) {
        // Shared by the label and show-more click handlers; it only clears the truncation flag,
        // and the enabled listener does the rest.
        v.resetTruncation();
    }

    /************************
     * Internal View Getter Helpers
     **********************/

    private static AppointmentLocationViewModel getViewModel(ProviderDepartmentView v) {
        // These static getters let the anonymous listeners reach fields through the view instance
        // handed to onChange rather than through the enclosing instance.
        return v.viewModel;
    }

    private static TextView getProviderNameLabel(ProviderDepartmentView v) {
        return v.providerNameLabel;
    }

    private static TextView getProviderTypeLabel(ProviderDepartmentView v) {
        return v.providerTypeLabel;
    }

    private static TextView getDepartmentNameLabel(ProviderDepartmentView v) {
        return v.departmentNameLabel;
    }

    private static TextView getArrivalLocationLabel(ProviderDepartmentView v) {
        return v.arrivalLocationLabel;
    }

    private static TextView getDepartmentAddressLabel(ProviderDepartmentView v) {
        return v.departmentAddressLabel;
    }

    private static TextView getArrivalInstructionsLabel(ProviderDepartmentView v) {
        return v.arrivalInstructionsLabel;
    }

    private static CoreButton getShowMoreButton(ProviderDepartmentView v) {
        return v.showMoreButton;
    }

    private static TextView getDepartmentPhoneLabel(ProviderDepartmentView v) {
        return v.departmentPhoneLabel;
    }

    private static ProviderImageView getProviderImageView(ProviderDepartmentView v) {
        return v.providerImageView;
    }

    private static CoreButton getCallButton(ProviderDepartmentView v) {
        return v.callButton;
    }

    private static CoreButton getMapButton(ProviderDepartmentView v) {
        return v.mapButton;
    }
}
