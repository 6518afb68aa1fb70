package com.brivitra.patientengagement.core.utilities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;

/**
 * Alert utility class with convenience methods for setting Alert fragment
 *
 */
public class AlertUtil {

    /**
     * Creates the {@link AlertDialogFragment}.
     *
     * <p>This is typically used to create an AlertFragment for errors or miscellaneous feedback. If an
     * action is taken as a result of the presented feedback, use
     * {@link #makeAlertFragment(Context, IPETheme, CharSequence, CharSequence, Boolean)}.</p>
     *
     * <p>Example usage of this is to dismiss page whenever the backbutton is pressed,
     * {@link android.content.DialogInterface.OnCancelListener} is added so whenever the AlertDialog is canceled
     * {@link android.content.DialogInterface.OnCancelListener#onCancel(DialogInterface)} is called.</p>
     *
     * <p>AlertDialog is displayed by calling it's show method, ex:
     * "alertDialog.show(MyActivity.this.getSupportFragmentManager(),&quot;MyUniqueAlertTag&quot;)" in the onClick event of the appropriate
     * button</p>
     *
     * @param context      The context used to determine the correct app theme for coloring.
     * @param organization The organization from which to get a customized theme.
     * @param title        The title of the returned Alert.
     * @param message      The message presented to the user.
     * @param cancelable   If the presented dialog can be dismissed and is cancelable.
     * @return The dialog of type AlertDialogFragment.
     */
    public static AlertDialogFragment makeAlertFragment(@NonNull Context context,
                                                        @Nullable OrganizationContext organization,
                                                        @Nullable CharSequence title,
                                                        @NonNull CharSequence message,
                                                        @NonNull Boolean cancelable) {
        // Theme stays null when there is no organization, which leaves button colors at the dialog
        // defaults.
        IPETheme theme = null;
        if (organization != null && organization.getOrganization() != null) {
            theme = organization.getOrganization().getTheme();
        }
        return makeAlertFragment(context, theme, title, message, cancelable);
    }


    /**
     * Creates the {@link AlertDialogFragment}.
     *
     * <p>This is typically used to create an AlertFragment for errors or miscellaneous feedback. If an
     * action is taken as a result of the presented feedback, use</p>
     *
     * <p>Example usage of this is to dismiss page whenever the backbutton is pressed,
     * {@link android.content.DialogInterface.OnCancelListener} is added so whenever the AlertDialog is canceled
     * {@link android.content.DialogInterface.OnCancelListener#onCancel(DialogInterface)} is called.</p>
     *
     * <p>AlertDialog is displayed by calling it's show method, ex:
     * "alertDialog.show(MyActivity.this.getSupportFragmentManager(),&quot;MyUniqueAlertTag&quot;)" in the onClick event of the appropriate
     * button</p>
     *
     * @param theme      The theme to use if the user has set a custom theme, can be null.
     * @param context    The context used to determine the correct app theme for coloring.
     * @param title      The title of the returned Alert.
     * @param message    The message presented to the user.
     * @param cancelable If the presented dialog can be dismissed and is cancelable.
     * @return The dialog of type AlertDialogFragment
     */
    public static AlertDialogFragment makeAlertFragment(@NonNull Context context,
                                                        @Nullable IPETheme theme,
                                                        @Nullable CharSequence title,
                                                        @NonNull CharSequence message,
                                                        @NonNull Boolean cancelable) {
        // Defaults isAlwaysInLTR to false, so the message follows right-to-left layout when the
        // app is RTL.
        return makeAlertFragment(context, theme, title, message, cancelable, false);
    }

    /**
     * Creates the {@link AlertDialogFragment}.
     *
     * <p>This is typically used to create an AlertFragment for errors or miscellaneous feedback. If an
     * action is taken as a result of the presented feedback, use
     * {@link #makeAlertFragment(Context, IPETheme, CharSequence, CharSequence, Boolean)}.</p>
     *
     * <p>Example usage of this is to dismiss page whenever the backbutton is pressed,
     * {@link android.content.DialogInterface.OnCancelListener} is added so whenever the AlertDialog is canceled
     * {@link android.content.DialogInterface.OnCancelListener#onCancel(DialogInterface)} is called.</p>
     *
     * <p>AlertDialog is displayed by calling it's show method, ex:
     * "alertDialog.show(MyActivity.this.getSupportFragmentManager(),&quot;MyUniqueAlertTag&quot;)" in the onClick event of the appropriate
     * button</p>
     *
     * @param context The context used to determine the correct app theme for coloring.
     * @param theme   The theme to use if the user has set a custom theme, can be null.
     * @param title   The title of the returned Alert.
     * @param message The message presented to the user.
     * @param cancelable If the presented dialog can be dismissed and is cancelable.
     * @param isAlwaysInLTR If the text is always left to right.
     * @return The dialog of type AlertDialogFragment
     */
    public static AlertDialogFragment makeAlertFragment(@NonNull Context context,
                                                        @Nullable IPETheme theme,
                                                        @Nullable CharSequence title,
                                                        @NonNull CharSequence message,
                                                        @NonNull Boolean cancelable,
                                                        @NonNull Boolean isAlwaysInLTR) {

        AlertDialogFragment alertFragment = AlertDialogFragment.newInstance(context, theme, title, message, cancelable,
                                                                            isAlwaysInLTR);
        return alertFragment;
    }

    /**
     * AlertDialogFragment that extends DialogFragment. Presented to the user with feedback.
     */
    public static class AlertDialogFragment
        extends DialogFragment {
        /**
         * Argument keys used for the Bundle; setButtonColors and onCreateDialog read back with the
         * same keys.
         */
        private static final String ARG_KEY_TITLE = "title";
        private static final String ARG_KEY_MESSAGE = "message";
        private static final String ARG_KEY_BUTTON_TITLE = "buttonTitle";
        private static final String ARG_KEY_POSITIVE_BUTTON_TITLE = "positiveButtonTitle";
        private static final String ARG_KEY_NEGATIVE_BUTTON_TITLE = "negativeButtonTitle";
        private static final String ARG_KEY_NEUTRAL_BUTTON_TITLE = "neutralButtonTitle";
        private static final String ARG_KEY_ALWAYS_IN_LTR = "alwaysInLTR";
        private static final String ARG_KEY_BUTTON_COLOR = "buttonColor";
        private static final String ARG_KEY_POSITIVE_BUTTON_COLOR = "positiveButtonColor";
        private static final String ARG_KEY_NEUTRAL_BUTTON_COLOR = "neutralButtonColor";
        private static final String ARG_KEY_NEGATIVE_BUTTON_COLOR = "negativeButtonColor";

        /**
         * Listeners are plain fields, not arguments, so they are lost when the fragment is
         * recreated after a configuration change.
         */
        private DialogInterface.OnClickListener _buttonListener;
        private DialogInterface.OnClickListener _positiveButtonListener;
        private DialogInterface.OnClickListener _neutralButtonListener;
        private DialogInterface.OnCancelListener _onCancelListener;
        private DialogInterface.OnClickListener _negativeButtonListener;

        /**
         * Required and valid empty constructor for DialogFragment.
         */
        public AlertDialogFragment() {
        }

        /**
         * Creates a new instance of the Fragment
         *
         * @param context      A context for the fragment to reference themes.
         * @param theme        An IPETheme to use to configure the fragment.
         * @param title        The title of the fragment.
         * @param message      The main message displayed to the user.
         * @param cancelable   Whether or not this can be dismissed.
         * @param isAlwaysInLTR Whether or not this alert should always be left to right.
         * @return An instance of the fragment configured with the arguments that were passed to it.
         */
        public static AlertDialogFragment newInstance(@NonNull Context context,
                                                      @Nullable IPETheme theme,
                                                      @Nullable CharSequence title,
                                                      @NonNull CharSequence message,
                                                      @NonNull Boolean cancelable,
                                                      @NonNull Boolean isAlwaysInLTR) {
            // Built through arguments so title, message and colors survive fragment recreation.
            AlertDialogFragment instance = new AlertDialogFragment();
            Bundle args = new Bundle();
            args.putCharSequence(ARG_KEY_TITLE, title);
            args.putCharSequence(ARG_KEY_MESSAGE, message);
            args.putBoolean(ARG_KEY_ALWAYS_IN_LTR, isAlwaysInLTR);
            // Colors are stored only with a theme; without one the keys are absent and read back
            // as 0.
            if (theme != null) {
                int buttonColor = theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
                args.putInt(ARG_KEY_BUTTON_COLOR, buttonColor);
                // Positive and neutral buttons share the tint color; only the negative button
                // takes a separate color.
                args.putInt(ARG_KEY_POSITIVE_BUTTON_COLOR, buttonColor);
                args.putInt(ARG_KEY_NEUTRAL_BUTTON_COLOR, buttonColor);

                int negativeButtonColor =
                    theme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR);
                args.putInt(ARG_KEY_NEGATIVE_BUTTON_COLOR, negativeButtonColor);
            }
            instance.setArguments(args);
            // Set on the fragment, not the dialog, so it also controls whether back press cancels.
            instance.setCancelable(cancelable);
            return instance;
        }

        private void setButtonColors(@NonNull AlertDialog dialog) {
            // No arguments means no colors were configured, so the default button styling is kept.
            if (getArguments() == null) {
                return;
            }
            int positiveButtonColor;
            int negativeButtonColor;
            int neutralButtonColor;
            // A missing key reads back as 0, which the checks below treat as no custom color.
            int buttonColor = getArguments().getInt(ARG_KEY_BUTTON_COLOR);
            positiveButtonColor = getArguments().getInt(ARG_KEY_POSITIVE_BUTTON_COLOR);
            negativeButtonColor = getArguments().getInt(ARG_KEY_NEGATIVE_BUTTON_COLOR);
            neutralButtonColor = getArguments().getInt(ARG_KEY_NEUTRAL_BUTTON_COLOR);
            // addButton and addPositiveButton both fill the positive slot, so this applies
            // buttonColor and then positiveButtonColor to the same button.
            TextView button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // A color of 0 is skipped, so a fully transparent branded color can never be applied.
            if (button != null && buttonColor != 0) {
                button.setTextColor(buttonColor);
            }
            button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (button != null && positiveButtonColor != 0) {
                button.setTextColor(positiveButtonColor);
            }
            button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (button != null && negativeButtonColor != 0) {
                button.setTextColor(negativeButtonColor);
            }

            button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (button != null && neutralButtonColor != 0) {
                button.setTextColor(neutralButtonColor);
            }
        }

        /**
         * Adds a button(position specifier) to display to the user and the action for when it is
         * pressed.
         *
         * @param title    The Title of the button to display to the user.
         * @param listener The listener called when the button is clicked.
         */
        public void addButton(String title, DialogInterface.OnClickListener listener) {
            // Titles go into the arguments, so they must be added after newInstance and before the
            // dialog is created.
            if (getArguments() != null) {
                getArguments().putString(ARG_KEY_BUTTON_TITLE, title);
            }
            // The listener is stored even when there are no arguments, although the button is then
            // never shown.
            _buttonListener = listener;
        }

        /**
         * Adds a cancel listener to this dialogue window.
         *
         * @param listener The on cancel listener to attach to this fragment.
         */
        public void addCancelListener(DialogInterface.OnCancelListener listener) {
            _onCancelListener = listener;
        }

        /**
         * Adds a negative button to display to the user and the action for when it is pressed.
         *
         * @param title    The Title of the button to display to the user.
         * @param listener The listener called when the button is clicked.
         */
        public void addNegativeButton(String title, DialogInterface.OnClickListener listener) {
            if (getArguments() != null) {
                getArguments().putString(ARG_KEY_NEGATIVE_BUTTON_TITLE, title);
            }
            _negativeButtonListener = listener;
        }

        /**
         * Adds a neutral button to display to the user and the action for when it is pressed.
         *
         * @param title    The Title of the button to display to the user.
         * @param listener The listener called when the button is clicked.
         */
        public void addNeutralButton(String title, DialogInterface.OnClickListener listener) {
            if (getArguments() != null) {
                getArguments().putString(ARG_KEY_NEUTRAL_BUTTON_TITLE, title);
            }
            _neutralButtonListener = listener;
        }

        /**
         * Adds an "ok" button to display to the user and the action for when it is pressed.
         *
         * @param context  Context used to resolve the string resource to be displayed on the button.
         * @param listener The listener called when the button is clicked.
         */
        public void addOKButton(@NonNull Context context, DialogInterface.OnClickListener listener) {
            // The OK button uses the generic positive slot, not the explicit positive one.
            addButton(context.getString(R.string.wp_generic_ok), listener);
        }

        /**
         * Adds a positive to display to the user and the action for when it is pressed.
         *
         * @param title    The Title of the button to display to the user.
         * @param listener The listener called when the button is clicked.
         */
        public void addPositiveButton(String title, DialogInterface.OnClickListener listener) {
            if (getArguments() != null) {
                getArguments().putString(ARG_KEY_POSITIVE_BUTTON_TITLE, title);
            }
            _positiveButtonListener = listener;
        }

        /**
         * Only forwards to the listener set by addCancelListener and does not call super.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            if (_onCancelListener != null) {
                _onCancelListener.onCancel(dialog);
            }

        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Built from getActivity(), so the dialog uses the activity's theme.
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
            if (getArguments() == null) {
                // Without arguments, returns an empty dialog with no title, message or buttons.
                return mBuilder.create();
            }

            CharSequence title = getArguments().getCharSequence(ARG_KEY_TITLE);
            CharSequence message = getArguments().getCharSequence(ARG_KEY_MESSAGE);
            String buttonTitle = getArguments().getString(ARG_KEY_BUTTON_TITLE);
            String positiveButtonTitle = getArguments().getString(ARG_KEY_POSITIVE_BUTTON_TITLE);
            String negativeButtonTitle = getArguments().getString(ARG_KEY_NEGATIVE_BUTTON_TITLE);
            String neutralButtonTitle = getArguments().getString(ARG_KEY_NEUTRAL_BUTTON_TITLE);
            final boolean isAlwaysInLTR = getArguments().getBoolean(ARG_KEY_ALWAYS_IN_LTR);

            mBuilder.setTitle(title);
            mBuilder.setMessage(message);
            // Blank titles leave the button out; a button and a positive button share one slot,
            // and the positive one is set last, so it wins.
            if (!StringUtils.isNullOrWhiteSpace(buttonTitle)) {
                mBuilder.setPositiveButton(buttonTitle, _buttonListener);
            }
            if (!StringUtils.isNullOrWhiteSpace(positiveButtonTitle)) {
                mBuilder.setPositiveButton(positiveButtonTitle, _positiveButtonListener);
            }
            if (!StringUtils.isNullOrWhiteSpace(negativeButtonTitle)) {
                mBuilder.setNegativeButton(negativeButtonTitle, _negativeButtonListener);
            }
            if (!StringUtils.isNullOrWhiteSpace(neutralButtonTitle)) {
                mBuilder.setNeutralButton(neutralButtonTitle, _neutralButtonListener);
            }

            final AlertDialog dialog = mBuilder.create();
            // Colors and text direction are applied on show, because getButton and findViewById
            // return nothing before the dialog view exists.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface interface1) {
                    setButtonColors(dialog);
                    // Forces the message to RTL when the app resources report right-to-left,
                    // unless the caller asked for LTR only.
                    if (getContext() != null && !isAlwaysInLTR &&
                        getContext().getResources().getBoolean(R.bool.wp_is_right_to_left)) {
                        final TextView messageText = dialog.findViewById(android.R.id.message);
                        if (messageText != null) {
                            messageText.setTextDirection(View.TEXT_DIRECTION_RTL);
                        }
                    }
                }
            });
            return dialog;
        }

        // Lifecycle callbacks reported to the AppDynamics instrumentation.
        @Override
        public void onPause() {
            // Reports each lifecycle step to AppDynamics before the framework handles it.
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
        }

        @Override
        public void onStop() {
            InstrumentationCallbacks.onStopCalled(this);
            super.onStop();
        }
    }
}
