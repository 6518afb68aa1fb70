/*
 * Shows an appointment-arrival permissions screen with Bluetooth, exact-alarm and location cards,
 * plus enable and decline buttons that close the host activity. onCreateView binds the views,
 * fills text from LocationPermissionText and computes each card's state. Every card update ends in
 * updateEnableButton, which enables the enable button only when all three prerequisites hold.
 * State changes arrive through the three activity-result launchers registered in the constructor,
 * and through providerChangeReceiver, registered in onCreate and unregistered in onDestroy.
 * Enabling or declining saves the device through AccountSettingsManager and, whatever the save
 * outcome, passes the choice on before finishing the activity.
 */
package epic.mychart.android.library.location.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.permissions.PermissionProminentDisclosure;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.google.android.gms.common.api.ResolvableApiException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.location.AppointmentArrivalLauncher;
import epic.mychart.android.library.location.UserLocationManager;
import epic.mychart.android.library.location.interfaces.LocationCallback2;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.ThisDevice;

import java.util.Optional;

/**
 * A landing screen that will request all permissions needed for appointment arrival that the app doesn't already
 * have.
 */
public class AppointmentArrivalPermissionsFragment  extends Fragment {

    /**
     * Set only in onAttach when the host implements IComponentHost; while it is null, learn-more
     * dialogs are built but never shown.
     */
    private IComponentHost componentHost;
    /**
     * Reads back the UserContext that newInstance stored in the arguments; returns null when the
     * fragment has no arguments or they lack that key, so callers such as applyTheme must handle
     * null.
     */
    private UserContext getUserContext() {
        if (getArguments() != null && getArguments().containsKey("userContext")) {
            return getArguments().getParcelable("userContext");
        }
        return null;
    }

    /**
     * Selects which explanatory text showLearnMore puts in its alert dialog; each value matches
     * one card's learn-more button.
     */
    public enum LearnMoreType {
        BLUETOOTH,
        EXACT_ALARM,
        LOCATION;
    }
    private MyChartTextView instructionsTextView;

    private View bluetoothCard;
    private ImageView bluetoothImageView;
    private MyChartTextView bluetoothTextView;
    private CoreButton turnOnBluetoothButton;
    private View bluetoothConfirmationView;
    private MyChartTextView bluetoothConfirmationText;
    private CoreButton bluetoothLearnMoreButton;


    private View exactAlarmCard;
    private ImageView exactAlarmImageView;
    private MyChartTextView exactAlarmTextView;
    private CoreButton turnOnExactAlarmButton;
    private View exactAlarmConfirmationView;
    private MyChartTextView exactAlarmConfirmationText;
    private CoreButton exactAlarmLearnMoreButton;

    private ImageView locationImageView;
    private MyChartTextView locationTextView;

    private CoreButton turnOnLocationButton;
    private View locationConfirmationView;
    private MyChartTextView locationConfirmationText;
    private View preciseConfirmationView;
    private MyChartTextView preciseConfirmationText;
    private View locationWarningLocationView;
    private MyChartTextView locationWarningLocationText;
    private View locationWarningPreciseView;
    private MyChartTextView locationWarningPreciseText;
    private CoreButton locationLearnMoreButton;

    private MyChartTextView locationAlwaysInstructionView;
    private LinearLayout locationAlwaysWarningContainer;
    private ImageView locationAlwaysWarningIcon;
    private MyChartTextView locationAlwaysWarningMessage;

    private CoreButton enableButton;
    private CoreButton declineButton;

    /**
     * Shared instance that supplies both the display strings and the predicates
     * refreshLocationCards uses to decide which location views are visible.
     */
    private final LocationPermissionText locationText = LocationPermissionText.INSTANCE;

    /**
     * Assigned in the constructor because AndroidX requires registerForActivityResult before the
     * fragment is created; registering later, such as in a click handler, throws. They return from
     * the Play Services settings resolution, the system Bluetooth prompt and the app settings
     * screen respectively.
     */
    private final ActivityResultLauncher<IntentSenderRequest> resolutionLauncher;
    private final ActivityResultLauncher<Intent> bluetoothEnableLauncher;
    private final ActivityResultLauncher<Intent> permissionSettingsLauncher;

    /**
     * Puts the UserContext in the arguments bundle under "userContext", the key getUserContext
     * reads; fragment arguments are restored when the fragment is recreated, unlike constructor
     * parameters.
     */
    public static AppointmentArrivalPermissionsFragment newInstance(UserContext userContext) {
        AppointmentArrivalPermissionsFragment fragment = new AppointmentArrivalPermissionsFragment();
        Bundle options = new Bundle();
        options.putParcelable("userContext", userContext);
        fragment.setArguments(options);
        return fragment;
    }


    /**
     * Each handler ignores the ActivityResult it receives and re-reads the current device state,
     * so the cards follow the actual setting even when the result code reports a cancel.
     */
    public AppointmentArrivalPermissionsFragment() {
        resolutionLauncher = registerForActivityResult(
                new ActivityResultContracts.StartIntentSenderForResult(),
                this::onResolutionResult);
        bluetoothEnableLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onBluetoothEnableResult);
        permissionSettingsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onLocationSettingsResult);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Hosts that do not implement IComponentHost leave componentHost null.
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here pairs with the unregister in onDestroy, so the receiver spans the whole
        // fragment lifetime rather than each view; with no context, registration is skipped.
        Optional.ofNullable(getContext()).ifPresent(this::registerProviderReceiver);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(
                R.layout.wp_apt_arrival_permissions_fragment,
                container,
                false
        );
        instructionsTextView = root.findViewById(R.id.wp_instructions_text_view);
        bluetoothCard = root.findViewById(R.id.wp_bluetooth_card);
        bluetoothImageView = root.findViewById(R.id.wp_bluetooth_image_view);
        bluetoothTextView = root.findViewById(R.id.wp_bluetooth_text_view);
        turnOnBluetoothButton = root.findViewById(R.id.wp_turn_on_bluetooth_button);
        bluetoothConfirmationView = root.findViewById(R.id.wp_bluetooth_confirmation_view);
        bluetoothConfirmationText = root.findViewById(R.id.wp_bluetooth_confirmation_text_view);
        bluetoothLearnMoreButton = root.findViewById(R.id.wp_bluetooth_learn_more_button);
        exactAlarmCard = root.findViewById(R.id.wp_exact_alarm_card);
        exactAlarmImageView = root.findViewById(R.id.wp_exact_alarm_image_view);
        exactAlarmTextView = root.findViewById(R.id.wp_exact_alarm_text_view);
        turnOnExactAlarmButton = root.findViewById(R.id.wp_turn_on_exact_alarm_button);
        exactAlarmConfirmationView = root.findViewById(R.id.wp_exact_alarm_confirmation_view);
        exactAlarmConfirmationText = root.findViewById(R.id.wp_exact_alarm_confirmation_text_view);
        exactAlarmLearnMoreButton = root.findViewById(R.id.wp_exact_alarm_learn_more_button);
        
        locationImageView = root.findViewById(R.id.wp_location_image_view);
        locationTextView = root.findViewById(R.id.wp_location_text_view);
        turnOnLocationButton = root.findViewById(R.id.wp_turn_on_location_button);

        locationConfirmationView = root.findViewById(R.id.wp_location_confirmation_view_location);
        locationConfirmationText = root.findViewById(R.id.wp_location_confirmation_location_text_view);
        preciseConfirmationView = root.findViewById(R.id.wp_location_confirmation_view_precise);
        preciseConfirmationText = root.findViewById(R.id.wp_location_confirmation_precise_text_view);
        locationWarningLocationView = root.findViewById(R.id.wp_location_warning_view_location);
        locationWarningLocationText = root.findViewById(R.id.wp_location_warning_location_text_view);
        locationWarningPreciseView = root.findViewById(R.id.wp_location_warning_view_precise);
        locationWarningPreciseText = root.findViewById(R.id.wp_location_warning_precise_text_view);
        locationLearnMoreButton = root.findViewById(R.id.wp_location_learn_more_button);

        locationAlwaysInstructionView = root.findViewById(R.id.wp_location_always_permission_instruction_view);
        locationAlwaysWarningContainer = root.findViewById(R.id.wp_location_always_permission_warning_container);
        locationAlwaysWarningIcon = root.findViewById(R.id.wp_location_always_permission_warning_icon);
        locationAlwaysWarningMessage = root.findViewById(R.id.wp_location_always_permission_warning_message);
        enableButton = root.findViewById(R.id.wp_enable_button);
        declineButton = root.findViewById(R.id.wp_decline_button);

        // All views must be bound before listeners, theme and text are applied. The card updates
        // run last so they set the final visibilities. refreshLocationCards gets true only here,
        // on view creation, and false from every later refresh.
        setClickListeners();
        applyTheme(root);
        populateTextContent();
        updateBluetoothCard();
        updateExactAlarmCard();
        refreshLocationCards(true);

        return root;
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy; skipped if the context is already gone.
        Optional.ofNullable(getContext()).ifPresent(this::unregisterProviderReceiver);
        super.onDestroy();
    }

    /**
     * Sets the labels once per view creation. The warning message and location button label depend
     * on the status read here, and refreshLocationCards rewrites both whenever it re-reads the
     * status.
     */
    private void populateTextContent() {
        instructionsTextView.setText(locationText.getInstructions(requireContext()));

        bluetoothTextView.setText(locationText.getBluetoothName(requireContext()));
        bluetoothTextView.setContentDescription(locationText.getBluetoothAccessibilityName(requireContext()));
        turnOnBluetoothButton.setText(locationText.getBluetoothButtonText(requireContext()));
        bluetoothConfirmationText.setText(locationText.getBluetoothConfirmationText(requireContext()));
        bluetoothLearnMoreButton.setText(locationText.getLearnMoreButtonText(requireContext()));

        exactAlarmTextView.setText(locationText.getExactAlarmTitle(requireContext()));
        turnOnExactAlarmButton.setText(locationText.getExactAlarmButtonText(requireContext()));
        exactAlarmConfirmationText.setText(locationText.getExactAlarmConfirmationText(requireContext()));
        exactAlarmLearnMoreButton.setText(locationText.getLearnMoreButtonText(requireContext()));

        LocationUtil.LocationPermissionStatus status = LocationUtil.getLocationPermissionStatus(requireContext());
        locationTextView.setText(locationText.getLocationTitle(requireContext()));
        locationAlwaysInstructionView.setText(locationText.getPreciseLocationInstructions(requireContext()));
        locationAlwaysWarningMessage.setText(locationText.getLocationWarningText(requireContext(), status));
        locationConfirmationText.setText(locationText.getLocationConfirmationText(requireContext()));
        preciseConfirmationText.setText(locationText.getPreciseLocationConfirmationText(requireContext()));

        locationWarningLocationText.setText(locationText.getLocationErrorText(requireContext()));
        locationWarningPreciseText.setText(locationText.getPreciseLocationConfirmationErrorText(requireContext()));
        turnOnLocationButton.setText(locationText.getPermissionButtonText(requireContext(), status));

        locationLearnMoreButton.setText(locationText.getLearnMoreButtonText(requireContext()));

        enableButton.setText(locationText.getEnableButtonText(requireContext()));
        declineButton.setText(locationText.getDeclineButtonText(requireContext()));
    }

    private void applyTheme(@NonNull View parent) {
        // Without a user context, organization or theme, the icons keep their layout colors;
        // getUserContext re-reads the arguments on each call.
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }

        IPETheme theme = getUserContext().getOrganization().getTheme();
        if (theme == null) {
            return;
        }

        // The same branded tint is applied to all three card icons, while the warning icon is set
        // to black whenever a theme exists.
        UiUtil.colorifyDrawable(bluetoothImageView.getDrawable(),
                theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        UiUtil.colorifyDrawable(exactAlarmImageView.getDrawable(),
                theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        UiUtil.colorifyDrawable(locationImageView.getDrawable(),
                theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        locationAlwaysWarningIcon.setColorFilter(Color.BLACK);
    }
    /**
     * Maps each state-change action to the card that depends on it; only actions added by
     * buildStateFilter can arrive. The getContext check drops broadcasts delivered after the
     * fragment detaches, since each update calls requireContext, which throws when detached.
     */
    private final BroadcastReceiver providerChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getContext() == null) {
                return;
            }
            // Any other action is ignored.
            switch (BroadcastGlobalsKt.unwrapAction(intent)) {
                case "android.bluetooth.adapter.action.STATE_CHANGED":
                    updateBluetoothCard();
                    break;
                case "android.location.PROVIDERS_CHANGED":
                    refreshLocationCards(false);
                    break;
                case "android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED":
                    updateExactAlarmCard();
                    break;
            }
        }
    };

    /**
     * The filter is built once at registration, so the set of watched actions is fixed for the
     * fragment's lifetime.
     */
    private void registerProviderReceiver(Context context) {
        BroadcastManager.registerLocalReceiver(
                context, providerChangeReceiver, buildStateFilter());
    }

    private void unregisterProviderReceiver(Context context) {
        BroadcastManager.unregisterReceiver(
                context, providerChangeReceiver);
    }

    /**
     * Provider changes are always watched. The Bluetooth action is added under the same
     * isSuppressHomepage condition that makes updateBluetoothCard show its card. The exact-alarm
     * action is added only from Android 12 (API 31), where updateExactAlarmCard shows its card.
     */
    private IntentFilter buildStateFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.location.PROVIDERS_CHANGED");
        if (WebServer.getCurrent().isSuppressHomepage()) {
            filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            filter.addAction("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED");
        }
        return filter;
    }

    /**
     * Runs when the Play Services location-settings resolution dialog closes; the outcome is read
     * from the device, not from the result.
     */
    private void onResolutionResult(@NonNull ActivityResult result) {
        refreshLocationCards(false);
    }

    /**
     * Runs when the system Bluetooth enable prompt closes, whether the user accepted or not.
     */
    private void onBluetoothEnableResult(@NonNull ActivityResult result) {
        updateBluetoothCard();
    }

    /**
     * Runs on return from the app settings screen opened by requestLocationPermission. The
     * instruction view is hidden first because startLocationCheck returns without refreshing the
     * cards when Play Services are unavailable. If location services are still off, the settings
     * check runs; otherwise the cards are recomputed.
     */
    private void onLocationSettingsResult(@NonNull ActivityResult result) {
        if (locationAlwaysInstructionView.getVisibility() == View.VISIBLE) {
            locationAlwaysInstructionView.setVisibility(View.GONE);
        }
        LocationUtil.LocationPermissionStatus status = LocationUtil.getLocationPermissionStatus(requireContext());
        if (status == LocationUtil.LocationPermissionStatus.MISSING_LOCATION_SERVICE) {
            startLocationCheck();
        } else {
            refreshLocationCards(false);
        }
    }

    /**
     * Called once per view creation, after all buttons are bound.
     */
    private void setClickListeners() {
        turnOnBluetoothButton.setOnClickListener(this::onTurnOnBluetoothClick);
        bluetoothLearnMoreButton.setOnClickListener(this::onBluetoothLearnMoreClick);
        turnOnExactAlarmButton.setOnClickListener(this::onTurnOnExactAlarmClick);
        exactAlarmLearnMoreButton.setOnClickListener(this::onExactAlarmLearnMoreClick);
        turnOnLocationButton.setOnClickListener(this::onTurnOnLocationClick);
        locationLearnMoreButton.setOnClickListener(this::onLocationLearnMoreClick);
        enableButton.setOnClickListener(this::onEnableClick);
        declineButton.setOnClickListener(this::onDeclineClick);
    }

    private void onTurnOnBluetoothClick(@NonNull View view) {
        requestBluetoothPermission();
    }

    private void onBluetoothLearnMoreClick(@NonNull View view) {
        showLearnMore(LearnMoreType.BLUETOOTH);
    }

    private void onTurnOnExactAlarmClick(@NonNull View view) {
        requestExactAlarmPermission();
    }

    private void onExactAlarmLearnMoreClick(@NonNull View view) {
        showLearnMore(LearnMoreType.EXACT_ALARM);
    }

    private void onTurnOnLocationClick(@NonNull View view) {
        requestLocationPermission();
    }

    private void onLocationLearnMoreClick(@NonNull View view) {
        showLearnMore(LearnMoreType.LOCATION);
    }

    private void onEnableClick(@NonNull View view) {
        enableArrival();
    }

    private void onDeclineClick(@NonNull View view) {
        declineArrival();
    }

    /**
     * The card is shown only when WebServer.getCurrent().isSuppressHomepage() is true. It counts
     * as done only when the adapter is on and the BLUETOOTH_BEACONS group is granted; if either is
     * missing, the turn-on button returns. The enable button is re-evaluated in every case.
     */
    private void updateBluetoothCard() {
        if (!WebServer.getCurrent().isSuppressHomepage()) {
            bluetoothCard.setVisibility(View.GONE);
        } else {
            bluetoothCard.setVisibility(View.VISIBLE);

            if (LocationUtil.isBluetoothEnabled(requireContext())
                    && com.brivitra.patientengagement.core.permissions.PermissionUtil.checkPermission(requireContext(),
                    PermissionGroup.BLUETOOTH_BEACONS)) {
                bluetoothConfirmationView.setVisibility(View.VISIBLE);
                turnOnBluetoothButton.setVisibility(View.GONE);
            } else {
                // Resets the label to the LocationPermissionText value each time the button is
                // shown again.
                turnOnBluetoothButton.setText(locationText.getBluetoothButtonText(requireContext()));

                turnOnBluetoothButton.setVisibility(View.VISIBLE);
                bluetoothConfirmationView.setVisibility(View.GONE);
            }
        }
        updateEnableButton();
    }

    /**
     * Each bit of missingPrereqFlags is set when its prerequisite is met: 0x02 for location, 0x01
     * for Bluetooth and 0x04 for exact alarms. The button is enabled only at 0x07. For example,
     * location ready, Bluetooth required but off, and alarms allowed gives 0x02|0x04 = 0x06, so
     * the button stays disabled. The same value selects the accessibility description.
     */
    private void updateEnableButton() {
        int missingPrereqFlags = 0;
        boolean allLocationPrereqsMet = LocationUtil.getLocationPermissionStatus(requireContext())
                == LocationUtil.LocationPermissionStatus.ALL_PREREQUISITE_MET;
        if (allLocationPrereqsMet){
            missingPrereqFlags |= 0x02; // 0010
        }
        // Because && binds tighter than ||, Bluetooth counts as met when isSuppressHomepage is
        // false, without checking the adapter or permission, which matches the hidden card.
        boolean allBluetoothPermissionsEnabled = !WebServer.getCurrent().isSuppressHomepage()
                || LocationUtil.isBluetoothEnabled(requireContext())
                && com.brivitra.patientengagement.core.permissions.PermissionUtil.checkPermission(requireContext(),
                PermissionGroup.BLUETOOTH_BEACONS);
        if (allBluetoothPermissionsEnabled){
            missingPrereqFlags |= 0x01; // 0001
        }
        // Checked on every API level, including those where the exact-alarm card is hidden.
        boolean allExactAlarmPermissionsEnabled = LocationUtil.canScheduleAlarms(requireContext());
        if (allExactAlarmPermissionsEnabled){
            missingPrereqFlags |= 0x04; // 0100
        }

        enableButton.setContentDescription(locationText.getEnableButtonAccessibilityText(requireContext(), missingPrereqFlags));
        enableButton.setDisabled(missingPrereqFlags != 0x07);
    }

    /**
     * Below Android 12 (API 31) the card is hidden; otherwise the confirmation replaces the button
     * once canScheduleAlarms returns true.
     */
    private void updateExactAlarmCard() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            exactAlarmCard.setVisibility(View.GONE);
        } else {
            exactAlarmCard.setVisibility(View.VISIBLE);

            if (LocationUtil.canScheduleAlarms(requireContext())) {
                exactAlarmConfirmationView.setVisibility(View.VISIBLE);
                turnOnExactAlarmButton.setVisibility(View.GONE);
            } else {
                turnOnExactAlarmButton.setVisibility(View.VISIBLE);
                exactAlarmConfirmationView.setVisibility(View.GONE);
            }
        }
        updateEnableButton();
    }

    /**
     * Resets all seven location views to GONE, then shows each one whose LocationPermissionText
     * predicate holds for the current status, so nothing stays visible from an earlier status.
     * didProvidersChange is passed unchanged to the predicates. It is true only for the refresh
     * from onCreateView, and false for broadcasts, launcher results and permission callbacks. The
     * button and warning text are rewritten first because the status may have changed since
     * populateTextContent.
     */
    private void refreshLocationCards(boolean didProvidersChange){
        LocationUtil.LocationPermissionStatus status = LocationUtil.getLocationPermissionStatus(requireContext());

        locationAlwaysWarningMessage.setText(locationText.getLocationWarningText(requireContext(), status));
        turnOnLocationButton.setText(locationText.getPermissionButtonText(requireContext(), status));

        locationAlwaysInstructionView.setVisibility(View.GONE);
        locationAlwaysWarningContainer.setVisibility(View.GONE);
        locationConfirmationView.setVisibility(View.GONE);
        preciseConfirmationView.setVisibility(View.GONE);
        locationWarningLocationView.setVisibility(View.GONE);
        locationWarningPreciseView.setVisibility(View.GONE);
        turnOnLocationButton.setVisibility(View.GONE);

        if (locationText.shouldShowBackgroundSettingsNote(didProvidersChange, status)) {
            locationAlwaysInstructionView.setVisibility(View.VISIBLE);
        }
        if (locationText.shouldShowBackgroundLocationRationale(didProvidersChange, status)) {
            locationAlwaysWarningContainer.setVisibility(View.VISIBLE);
        }
        if (locationText.shouldSkipBackgroundLocationPrompt(requireContext(), didProvidersChange, status)) {
            locationConfirmationView.setVisibility(View.VISIBLE);
        }
        if (locationText.canSkipLocationPrompt(requireContext(), didProvidersChange, status)) {
            preciseConfirmationView.setVisibility(View.VISIBLE);
        }
        if (locationText.shouldRequestBackgroundLocationPermission(requireContext(), didProvidersChange, status)) {
            locationWarningLocationView.setVisibility(View.VISIBLE);
        }
        if (locationText.shouldRequestLocationPermission(requireContext(), didProvidersChange, status)) {
            locationWarningPreciseView.setVisibility(View.VISIBLE);
        }
        if (locationText.isPrerequisiteUnmet(status)) {
            turnOnLocationButton.setVisibility(View.VISIBLE);
        }

        updateEnableButton();
    }

    /**
     * Sends the local settings-changed broadcast only when a context exists, starts
     * UserLocationManager with this fragment, then finishes with arrival enabled.
     */
    private void completeArrivalEnable() {
        Optional.ofNullable(getContext())
                .ifPresent(AppointmentArrivalPermissionsFragment::sendArrivalSettingsChanged);
        UserLocationManager.getInstance(getContext()).start(this);
        finishWithArrivalSetting(true);
    }

    /**
     * The local opt-in flag is set before the device save. All three callbacks finish the same
     * way, so a failed or erroring save still enables arrival and closes the screen.
     */
    private void enableArrival() {
        LocationUtil.setLocationAllowed(true);
        AccountSettingsManager.saveDevice(
            ThisDevice.getCurrentDevice(),
            false,
            new AccountSettingsManager.SaveDeviceCallback() {
                @Override
                public void onSaveFailed() {
                    completeArrivalEnable();
                }

                @Override
                public void onError(ServiceResponse errors) {
                    completeArrivalEnable();
                }

                @Override
                public void onSaveSucceeded() {
                    completeArrivalEnable();
                }
            });
    }

    /**
     * A user who had already disabled the feature is finished at once, with no device save.
     */
    private void declineArrival() {
        if (LocationUtil.getArrivalFeatureStatus() == LocationUtil.ArrivalFeatureStatus.FEATURE_USER_DISABLED) {
            finishWithArrivalSetting(false);
            return;
        }

        // Only an earlier opt-in is cleared, so the device is saved as disabled; a first decline
        // stores nothing and is still sent as declined.
        if (LocationUtil.isForegroundLocationAllowed()) {
            LocationUtil.setLocationAllowed(false);
        }
        // As in enableArrival, every save outcome finishes the same way, so the decline takes
        // effect even when saving fails.
        AccountSettingsManager.saveDevice(
            ThisDevice.getCurrentDevice(),
            false,
            new AccountSettingsManager.SaveDeviceCallback() {
                @Override
                public void onSaveFailed() {
                    finishWithArrivalSetting(false);
                }

                @Override
                public void onError(ServiceResponse errors) {
                    finishWithArrivalSetting(false);
                }

                @Override
                public void onSaveSucceeded() {
                    finishWithArrivalSetting(false);
                }
            });
    }

    /**
     * Does nothing once the fragment has no activity. The arrival setting is passed to
     * AppointmentArrivalLauncher only for AppCompatActivity hosts, but any attached activity is
     * finished.
     */
    private void finishWithArrivalSetting(boolean isEnabled) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (activity instanceof AppCompatActivity) {
            AppointmentArrivalLauncher.applyArrivalSetting((AppCompatActivity) activity, isEnabled);
        }

        activity.finish();
    }

    /**
     * Static so it can serve as the method reference in completeArrivalEnable's Optional chain.
     */
    private static void sendArrivalSettingsChanged(@NonNull Context context) {
        BroadcastManager.sendLocalBroadcast(
                context,
                "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_SETTINGS_CHANGED");
    }

    /**
     * Returns without refreshing any card when Play Services are unavailable. Otherwise
     * UserLocationManager runs its settings check. The unavailability and completion callbacks
     * refresh the cards directly. A resolution refreshes them when its dialog returns through
     * resolutionLauncher.
     */
    private void startLocationCheck() {
        if (!AccountSettingsManager.checkPlayServicesAvailable(getContext(), true)) {
            return;
        }
        UserLocationManager
                .getInstance(getContext())
                .startWithSettingsCheck(
                        this,
                        new LocationCallback2() {
                            // Location fixes are not used here; only the outcome of the settings
                            // check matters.
                            @Override
                            public void onLocationReceived(@NonNull Location location) {}
                            @Override
                            public void onResolutionRequired(@NonNull ResolvableApiException cause) {
                                // If the resolution request cannot be built or launched, falls
                                // back to onFinished so the cards are still refreshed.
                                try {
                                    IntentSenderRequest request =
                                            new IntentSenderRequest
                                            .Builder(cause.getResolution().getIntentSender())
                                                    .build();
                                    resolutionLauncher.launch(request);
                                } catch (Exception e) {
                                    onFinished();
                                }
                            }

                            @Override
                            public void onLocationUnavailable() {
                                refreshLocationCards(false);
                            }

                            @Override
                            public void onFinished() {
                                refreshLocationCards(false);
                            }
                        });
    }

    /**
     * Requires a MyChartActivity host; with any other host the button does nothing. Once the
     * BLUETOOTH_BEACONS group is granted, the system prompt to turn the adapter on is launched,
     * and its result reaches updateBluetoothCard through bluetoothEnableLauncher. Cancel and
     * dismiss leave the card as it was.
     */
    private void requestBluetoothPermission() {
        if (!(getActivity() instanceof MyChartActivity)) {
            return;
        }
        PermissionUtil.requestPermissionGroupWithErrorAndDisclosure(
                (MyChartActivity) getActivity(),
                PermissionGroup.BLUETOOTH_BEACONS,
                PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN,
                R.string.wp_permissions_location_error_title,
                R.string.wp_appointment_arrival_permissions_activity_bluetooth_error_android,
                false,
                new PermissionUtil.PermissionResultCallback() {
                    @Override
                    public void onProceed() {
                        updateBluetoothCard();
                    }

                    @Override
                    public void onCancel() { }

                    @Override
                    public void onDismissed() { }

                    @Override
                    public void onPermissionsGranted() {
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        bluetoothEnableLauncher.launch(enableIntent);
                    }
                });
    }

    /**
     * Opens the system exact-alarm settings screen without a result launcher. The card updates
     * when providerChangeReceiver gets the exact-alarm state-change action. Below Android 12 that
     * settings action does not exist, so the method returns.
     */
    private void requestExactAlarmPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Chooses the request from the current status. If location services are off, it runs the Play
     * Services settings check. If precise permission is missing, it asks for the
     * APPOINTMENT_ARRIVAL_LOCATION group. For any other status on Android 11 (API 30) and up, it
     * shows the location disclosures and then opens app settings, whose return goes to
     * onLocationSettingsResult. On older versions it asks for the group directly.
     */
    private void requestLocationPermission() {
        LocationUtil.LocationPermissionStatus status = LocationUtil.getLocationPermissionStatus(requireContext());
        if (status == LocationUtil.LocationPermissionStatus.MISSING_LOCATION_SERVICE) {
            startLocationCheck();
        } else if (status == LocationUtil.LocationPermissionStatus.MISSING_PRECISE_LOCATION_PERMISSION) {
            requestLocationPermissionGroup();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Dismissing the disclosures does nothing, so app settings open only after the user
            // completes them.
            com.brivitra.patientengagement.core.permissions.PermissionUtil.showProminentDisclosures(
                    requireActivity(),
                    PermissionProminentDisclosure.LOCATION.getPermissions(),
                    false,
                    new IOnProminentDisclosuresCompleted() {
                        @Override
                        public void onCompleted() {
                            Intent intent =
                                    PermissionUtil.createAppSettingsIntent(requireContext());
                            permissionSettingsLauncher.launch(intent);
                        }

                        @Override
                        public void onDismissed() { }
                    });
        } else {
            requestLocationPermissionGroup();
        }
    }

    /**
     * Needs a MyChartActivity host. Android 12 and up use the precise-location error message,
     * older versions the general one. A grant goes on to startLocationCheck so that disabled
     * location services are handled next; any other outcome just refreshes the cards.
     */
    private void requestLocationPermissionGroup() {
        if (!(getActivity() instanceof MyChartActivity)) {
            return;
        }
        int errorMessageRes =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? R.string.wp_appointment_arrival_permissions_activity_location_error_android_precise
                : R.string.wp_appointment_arrival_permissions_activity_location_error_android;
        PermissionUtil.requestPermissionGroupWithErrorAndDisclosure(
                (MyChartActivity) getActivity(),
                PermissionGroup.APPOINTMENT_ARRIVAL_LOCATION,
                PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN,
                R.string.wp_permissions_location_error_title,
                errorMessageRes,
                false,
                new PermissionUtil.PermissionResultCallback() {
                    @Override
                    public void onProceed() { refreshLocationCards(false); }

                    @Override
                    public void onCancel() { refreshLocationCards(false); }

                    @Override
                    public void onDismissed() { refreshLocationCards(false); }

                    @Override
                    public void onPermissionsGranted() {
                        startLocationCheck();
                    }
                });
    }

    /**
     * Returns without a dialog when detached. The message is chosen from LocationPermissionText by
     * type. The dialog gets only an OK button and is shown through componentHost with ALERT
     * navigation, or dropped if onAttach captured no host.
     */
    private void showLearnMore(LearnMoreType type){
        String message = "";
        Context context = getContext();
        if (context == null) {
            return;
        }
        switch (type){
            case BLUETOOTH:
                message = locationText.getBluetoothLearnMoreText(requireContext());
                break;
            case EXACT_ALARM:
                message = locationText.getExactAlarmLearnMoreText(requireContext());
                break;
            case LOCATION:
                message = locationText.getLocationLearnMoreText(requireContext());
                break;
        }
        AlertUtil.AlertDialogFragment dialog =
                AlertUtil.makeAlertFragment(
                        context,
                        getUserContext(),
                        null,
                        message,
                        true
                );
        dialog.addOKButton(context, null);
        if (componentHost != null){
            componentHost.launchComponentFragment(dialog, NavigationType.ALERT);
        }
    }
}
