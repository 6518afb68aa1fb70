package com.brivitra.patientengagement.shareeverywhere;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartEditTextView;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * A {@link DialogFragment} for configuring and sending a new ShareEverywhere token request.
 */
public class TokenRequestDialogFragment extends DialogFragment {

    /**
     * Interface to determine the callbacks that will be delivered.
     */
    public interface TokenRequestListener {
        /**
         * The accessor of the token request confirmed the request.
         * @param accessorName The accessor name input by the user
         */
        void onConfirmTokenRequest(String accessorName);
        /**
         * The accessor of the token request canceled the request.
         */
        void onCancelTokenRequest();
    }

    /**
     * Held only in memory and not saved in the fragment's state, so it is null after the fragment
     * is recreated and confirm or cancel then reaches no one.
     */
    private TokenRequestListener mListener;

    /**
     * Sets a {@link TokenRequestListener} to receive callbacks for this fragment.
     * @param listener The listener to notify
     */
    public void setListener(TokenRequestListener listener) {
        mListener = listener;
    }

    /**
     * Handler for a dialog's positive button. Callback is forwarded to the registered {@link TokenRequestListener},
     * if any exists.
     * @param dialog the {@link DialogInterface} for the dialog shown to the user
     * @param which the value for the button that was clicked
     */
    private void handleConfirm(DialogInterface dialog, int which) {
        // Null only when no dialog exists; in that case the listener still gets an empty name
        // instead of no callback.
        EditText editText = findEditText();
        String accessorName = "";
        if (editText != null) {
            accessorName = editText.getText().toString();
        }
        // Without a listener the confirm button only closes the dialog.
        if (mListener != null) {
            mListener.onConfirmTokenRequest(accessorName);
        }
    }

    /**
     * Handler for a dialog's negative button. Callback is forwarded to the registered {@link TokenRequestListener},
     * if any exists.
     * @param dialog the {@link DialogInterface} for the dialog shown to the user
     * @param which the value for the button that was clicked
     */
    private void handleCancel(DialogInterface dialog, int which) {
        // A negative-button press and a back press or outside tap (onCancel) both report
        // onCancelTokenRequest.
        if (mListener != null) {
            mListener.onCancelTokenRequest();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(R.layout.wp_sew2_request_token_alert_fragment);

        builder.setPositiveButton(R.string.wp_share_everywhere_alert_button_request,
                this::handleConfirm);
        builder.setNegativeButton(R.string.wp_share_everywhere_alert_button_cancel,
                this::handleCancel);

        final AlertDialog dialog = builder.create();
        // AlertDialog creates its buttons only when it is shown, so the colors are applied here
        // and not straight after create().
        dialog.setOnShowListener((x) -> onDialogShown(dialog, x));

        return dialog;
    }

    private void onDialogShown(AlertDialog dialog, DialogInterface dialogInterface) {
        applyBrandedColors(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Called when the dialog is cancelled by back or an outside tap, so those dismissals reach
        // the listener like the cancel button.
        if (mListener != null) {
            mListener.onCancelTokenRequest();
        }
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();

        // The request button is enabled only while the edit text holds a name that is not
        // whitespace; the text watcher keeps it in step as the name is typed.
        Button positiveButton = findPositiveButton();
        EditText nameText = findEditText();
        if (positiveButton != null) {
            positiveButton.setEnabled(nameText != null && !StringUtils.isNullOrWhiteSpace(nameText.getText()));
        }
        // Runs on every onStart, so each return to the foreground adds one more text watcher; they
        // all set the same button state.
        configureEditText();
        EditText editText = findEditText();

        if (editText != null) {
            editText.requestFocus();
            // Posted so the keyboard request runs after the edit text has been attached and
            // focused; called right away, showSoftInput can do nothing.
            editText.post(() -> showKeyboard(editText));
        }
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    /**
     * Configures the edit text with input filters and callback for text changes.
     */
    private void configureEditText() {

        EditText editText = findEditText();
        if (editText != null) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // just toggle the confirm button
                    boolean isName = !StringUtils.isNullOrWhiteSpace(s);
                    Button button = getPositiveButtonOf(TokenRequestDialogFragment.this);
                    // this button might be null if the dialog isn't showing yet
                    if( button != null ){
                        button.setEnabled(isName);
                    }
                }
            });

            // Replaces any filters the layout set, so only the character-set filter applies.
            editText.setFilters(getInputFiltersForText());

            IPETheme currentTheme = ContextProvider.getThemeForCurrentOrganization();
            // The theme is only checked for null here; the drawable is tinted through the context,
            // not with this theme's colors.
            if (currentTheme != null) {
                UiUtil.colorifyDrawable(getContext(), editText.getBackground());
            }
        }
    }

    /**
     * Digs into its own layout to find the edit text.
     *
     * @return {@code null} if the dialog isn't showing
     */
    private EditText findEditText() {
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog == null) {
            return null;
        }
        // Assumes the layout always contains this view; a layout without it makes the next line
        // throw.
        MyChartEditTextView view = dialog.findViewById(R.id.wp_share_everywhere_alert_edittext);
        return view.getEditText();
    }

    private void showKeyboard(EditText editText) {
        // show the keyboard
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        // announce the alert message for accessibility
        editText.announceForAccessibility(getContext().getString(R.string.wp_share_everywhere_alert_message));
    }

    /**
     * Convenience method to return the positive button for the dialog, if it was
     * successfully created.
     * @return A button for a dialog, or null if it was not successfully created
     */
    public static Button getPositiveButtonOf(TokenRequestDialogFragment fragment) {
        // Static access for the anonymous text watcher, which calls the private lookup through
        // this method.
        return fragment.findPositiveButton();
    }

    /**
     * Digs into its own layout to find the positive button.
     *
     * @return {@code null} if the dialog isn't showing, or the button isn't found
     */
    private Button findPositiveButton() {
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog == null) {
            return null;
        }

        // Null until the dialog has been shown, because AlertDialog builds its buttons on show.
        return dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    }

    private void applyBrandedColors(AlertDialog dialog) {
        IPETheme currentTheme = ContextProvider.getThemeForCurrentOrganization();
        if (currentTheme != null) {
            // set button text colors
            int brandColor = currentTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            TextView button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (button != null) {
                button.setTextColor(brandColor);
            }
            button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (button != null) {
                button.setTextColor(brandColor);
            }
        }
    }

    private InputFilter[] getInputFiltersForText() {
        // A new filter array is built on each call, so filters are never shared between edit
        // texts.
        InputFilter[] filters = new InputFilter[1];
        CharacterSetInputFilter filter = new CharacterSetInputFilter(getContext());
        filters[0] = filter;

        return filters;
    }    

    /**
     * Convenience method to return a new TokenRequestDialogFragment.
     *
     * @return a new TokenRequestDialogFragment
     */
    public static TokenRequestDialogFragment newInstance() {
        TokenRequestDialogFragment fragment = new TokenRequestDialogFragment();

        return fragment;
    }
}
