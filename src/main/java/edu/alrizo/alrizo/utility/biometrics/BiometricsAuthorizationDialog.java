/*
 * Shows a fingerprint prompt that unlocks a Cipher for encryption or decryption and reports the
 * outcome to a DialogListener. newInstance packs the cipher mode and an optional IV into the
 * fragment arguments, and onCreate reads them back. onResume starts listening through a
 * FingerprintCallback built around a CryptoObject from BiometricsUtils. The callback feeds
 * authentication events both into updateStatus, which rewrites the status line, and into the
 * listener. onPause and the buttons cancel the pending authentication, and the instance is
 * retained across configuration changes, so the cached CryptoObject and listener survive them.
 */
package edu.alrizo.alrizo.utility.biometrics;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.model.EncryptedData;

import javax.crypto.Cipher;

import unnamed.AppLog;
import unnamed.BiometricsUtils;
import androidx.core.os.CancellationSignal;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import unnamed.SecurityInitializer;

/**
 * This dialog uses the Fingerprint API to authenticate the user.
 */
public class BiometricsAuthorizationDialog extends DialogFragment {

    /**
     * FAILED and ERROR render the same in updateStatus.
     */
    enum DialogState {
        WAITING, SUCCESSFUL, FAILED, ERROR
    }

    /**
     * Every callback receives the cipher mode the dialog was built with, so one listener can tell
     * the encrypt flow from the decrypt flow.
     */
    public interface DialogListener {
        void onAuthenticated(Cipher cipher, int mode);
        void onError(int mode);
        void onCancel(int mode);
        void onOtherButton(int mode);
    }

    /**
     * Created lazily on the first startListening and reused on later resumes.
     */
    private FingerprintManagerCompat.CryptoObject cryptoObject;
    /**
     * Replaced on every startListening. It is null when the device cannot listen, and then
     * updateStatus shows only its default text.
     */
    private FingerprintView authCallback;
    private BiometricsAuthorizationDialog.DialogListener listener;

    private TextView titleView;
    private TextView statusView;
    private TextView descriptionView;
    private TextView directionsView;
    private Button cancelButton;
    private Button otherButton;
    /**
     * Taken from CIPHER_MODE, with DECRYPT_MODE as the default when the arguments lack that key.
     * ENCRYPT_MODE switches the labels to the permission wording.
     */
    private int cipherMode;
    /**
     * Set only when newInstance received a non-empty IV, otherwise null.
     */
    private byte[] ivData = null;

    @Keep
    public BiometricsAuthorizationDialog() {}

    public void setListener(BiometricsAuthorizationDialog.DialogListener listener) {
        this.listener = listener;
    }

    /**
     * Calling without IV bytes passes an empty varargs array, which leaves IV_DATA out of the
     * arguments.
     */
    public static BiometricsAuthorizationDialog newInstance(final Context context, BiometricsAuthorizationDialog.DialogListener listener, int cipherMode, byte... ivData) {
        Bundle arguments = new Bundle();
        arguments.putInt("CIPHER_MODE", cipherMode);
        if (ivData != null && ivData.length > 0) {
            arguments.putByteArray("IV_DATA", ivData);
        }
        // instantiate creates the fragment by class name with the bundle as its arguments.
        // setCancelable(false) stops the back button from dismissing it.
        final BiometricsAuthorizationDialog instance = (BiometricsAuthorizationDialog) instantiate(context, BiometricsAuthorizationDialog.class.getName(), arguments);
        instance.setCancelable(false);

        // The listener lives in a field, not in the arguments. It is kept only while the instance
        // itself is retained.
        if (listener != null) {
            instance.setListener(listener);
        }

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Runs before startListening, which onResume calls later, so the key store is initialized
        // before any crypto object is created.
        SecurityInitializer.initialize(BiometricsUtils.getKeyStore());

        // Read the cipher mode and initialization vector from the arguments
        if (getArguments() != null) {
            this.ivData = getArguments().getByteArray("IV_DATA");
            this.cipherMode = getArguments().getInt("CIPHER_MODE", Cipher.DECRYPT_MODE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View content = inflater.inflate(R.layout.dialog_biometric_authorization, container);
        // If the hardware is not available, stop listening
        if (!BiometricsUtils.isHardwareAvailable(getActivity())) {
            // stopListening only cancels an existing callback, and onResume still calls
            // startListening afterwards.
            stopListening();
        }

        getDialog().setCanceledOnTouchOutside(true);

        titleView = (TextView) content.findViewById(R.id.biometrics_title);
        statusView = (TextView) content.findViewById(R.id.biometrics_status);
        descriptionView = (TextView) content.findViewById(R.id.biometrics_description);
        directionsView = (TextView) content.findViewById(R.id.biometrics_directions);
        cancelButton = (Button) content.findViewById(R.id.biometrics_cancel_button);
        otherButton = (Button) content.findViewById(R.id.biometrics_other_button);

        // Handlers are attached only if a listener exists when the view is created. Each click
        // reports to the listener and then cancels the pending authentication.
        if (listener != null) {
            cancelButton.setOnClickListener(v -> {
                if (listener != null) listener.onCancel(cipherMode);
                stopListening();
            });
        }

        if (listener != null) {
            otherButton.setOnClickListener(v -> {
                if (listener != null) listener.onOtherButton(cipherMode);
                stopListening();
            });
        }

        // Labels depend on cipherMode, so they are set only after the views are bound.
        updateLabels();
        updateStatus(DialogState.WAITING);

        return content;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listening restarts on every resume, paired with the cancel in onPause.
        startListening();
    }

    private void startListening() {
        if (cryptoObject == null) {
            // The IV is wrapped in an EncryptedData with no payload. Without an IV the crypto
            // object is built from the mode alone.
            cryptoObject = BiometricsUtils.createCryptoObject(cipherMode, (ivData != null && ivData.length > 0) ? new EncryptedData(null, ivData) : null);
        }
        if (cryptoObject != null) {
            // A FingerprintCallback is created only when BiometricsUtils.canListen allows it.
            authCallback = BiometricsUtils.canListen(getActivity()) ? new FingerprintCallback(getActivity()) : null;
            if (authCallback != null) {
                ((FingerprintCallback) authCallback).authenticate(cryptoObject);
            }
        } else {
            // When no crypto object can be built, the failure reaches the listener through onError
            // with the current mode.
            AppLog.log(BiometricsAuthorizationDialog.class.getName(), "Unable to start the biometric device listener. Dismissing dialog as a failure.");
            if (listener != null) {
                listener.onError(cipherMode);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(authCallback != null){
            authCallback.cancel();
        }
    }

    private void stopListening() {
        if(authCallback != null){
            authCallback.cancel();
        }
    }

    /**
     * ENCRYPT_MODE gets the permission title, a visible description, permission directions and a
     * "no thanks" cancel label. DECRYPT_MODE hides the description and uses the confirm wording.
     * The other button is hidden in every mode.
     */
    private void updateLabels() {
        if (titleView != null) {
            titleView.setText(getResources().getString(cipherMode == Cipher.ENCRYPT_MODE ? R.string.dialog_fingerprint_title_permission_text : R.string.dialog_fingerprint_title_text));
        }
        if (descriptionView != null) {
            descriptionView.setVisibility(cipherMode == Cipher.DECRYPT_MODE ? View.GONE : View.VISIBLE);
        }
        if (directionsView != null) {
            directionsView.setText(getResources().getString(cipherMode == Cipher.DECRYPT_MODE ? R.string.dialog_fingerprint_directions_confirm : R.string.dialog_fingerprint_directions_confirm_permission));
        }
        if (cancelButton != null) {
            cancelButton.setText(getResources().getString(cipherMode == Cipher.DECRYPT_MODE ? R.string.dialog_fingerprint_cancel_button_text : R.string.dialog_fingerprint_no_thanks_button_text));
            cancelButton.setTextColor(ContextCompat.getColor(cancelButton.getContext(), R.color.link_text));
        }

        if (otherButton != null) {
            otherButton.setVisibility(View.GONE);
        }
    }

    /**
     * Text and color are reset to the neutral touch-sensor defaults before the state is applied,
     * so a failure color does not carry over into WAITING. Without a callback only these defaults
     * show.
     */
    private void updateStatus(BiometricsAuthorizationDialog.DialogState state) {
        if (statusView == null) return;
        statusView.setText(getResources().getString(R.string.dialog_fingerprint_touch_sensor));
        statusView.setTextColor(ContextCompat.getColor(statusView.getContext(), R.color.semi_transparent_black_text_50));
        if (authCallback != null) {
            Drawable successIcon;
            switch (state) {
                case FAILED:
                case ERROR:
                    statusView.setText(authCallback.getNotRecognizedMessage());
                    statusView.setTextColor(ContextCompat.getColor(statusView.getContext(), R.color.biometric_failure_message));
                    break;
                case WAITING:
                    statusView.setText(authCallback.getTouchSensorMessage());
                    break;
                case SUCCESSFUL:
                    statusView.setText(authCallback.getRecognizedMessage());
                    successIcon = authCallback.getSuccessIcon();
                    if (successIcon != null) {
                        statusView.setCompoundDrawablesWithIntrinsicBounds(successIcon, null, null, null);
                    }

                    break;
            }
        }
    }

    /**
     * Lets the dialog cancel listening and fetch status texts without depending on the concrete
     * callback class.
     */
    interface FingerprintView {
        void cancel();
        String getNotRecognizedMessage();
        String getTouchSensorMessage();
        String getRecognizedMessage();
        Drawable getSuccessIcon();
    }

    /**
     * This inner class reads the enclosing dialog's listener and cipherMode and calls its
     * updateStatus, so events update the dialog directly.
     */
    class FingerprintCallback extends FingerprintManagerCompat.AuthenticationCallback implements FingerprintView {

        private CancellationSignal cancellationSignal;
        /**
         * Set by cancel so that the error callback which follows a cancellation does not turn the
         * status red.
         */
        private boolean cancelled;
        private final Context context;
        private final int fingerprintId;

        public FingerprintCallback(final Context context) {
            // Always 0. It is passed as the fourth argument of startAuthentication.
            this.fingerprintId = 0;
            this.context = context;
        }

        /**
         * Returns false without starting when the hardware is unavailable. Otherwise each attempt
         * gets a fresh CancellationSignal and cancelled is reset, so the dialog can listen again
         * after a pause.
         */
        private boolean authenticate(FingerprintManagerCompat.CryptoObject crypto) {
            if (!BiometricsUtils.isHardwareAvailable(context)) {
                return false;
            }
            cancellationSignal = new CancellationSignal();
            cancelled = false;
            updateStatus(DialogState.WAITING);
            // Start the authentication process with the given crypto object
            BiometricsUtils.startAuthentication(context, crypto, cancellationSignal, fingerprintId, this, null);
            return true;
        }

        @Override
        public void cancel() {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
                // Nulling the signal makes a second cancel do nothing more than set the flag.
                cancellationSignal = null;
            }
            cancelled = true;
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            if (!cancelled) {
                updateStatus(DialogState.ERROR);
            }
        }

        @Override
        public void onAuthenticationHelp(final int errMsgId, final CharSequence errString) {
            // Help hints show the not-recognized text but do not notify the listener.
            updateStatus(DialogState.FAILED);
        }

        @Override
        public void onAuthenticationFailed() {
            // Unlike help and error events, a rejected fingerprint also calls the listener's
            // onError.
            updateStatus(DialogState.FAILED);
            if (listener != null) listener.onError(cipherMode);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult aResult) {
            updateStatus(DialogState.SUCCESSFUL);
            // The cipher is handed over only when the result carries a crypto object, and
            // listening stops either way.
            if (listener != null && aResult != null && aResult.getCryptoObject() != null) {
                listener.onAuthenticated(aResult.getCryptoObject().getCipher(), cipherMode);
            }

            stopListening();
        }

        @Override
        public String getNotRecognizedMessage() {
            return getResources().getString(R.string.dialog_fingerprint_not_recognized);
        }

        @Override
        public String getTouchSensorMessage() {
            return getResources().getString(R.string.dialog_fingerprint_touch_sensor);
        }

        @Override
        public String getRecognizedMessage() {
            return getResources().getString(R.string.dialog_fingerprint_recognized);
        }

        @Override
        public Drawable getSuccessIcon() {
            // Without a context no icon is returned, so the success text shows without a drawable.
            if (context == null) return null;
            return ContextCompat.getDrawable(context, R.drawable.layer_list_fingerprint_check_icon);
        }
    }
}
