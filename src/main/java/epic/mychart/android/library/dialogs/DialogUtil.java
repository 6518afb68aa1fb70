package epic.mychart.android.library.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;

/**
 *
 * Contains and creates commonly used dialogs
 *
 */

public final class DialogUtil {
	/**
	 * The callback receives positive clicks and dismissal; either may be null-checked away when no
	 * callback is given.
	 */
	public interface DialogCallback {
		void onPositiveClick(DialogInterface dialog, int which);
		void onDismiss(DialogInterface dialog);
	}

	public interface ConfirmDialogCallback {
		void onPositiveClick(DialogInterface dialog, int which);
		void onNegativeClick(DialogInterface dialog, int which);
		void onDismiss(DialogInterface dialog);
	}

	/**
	 * Shows the message in an alert with an OK button, as showMessageDialog does.
	 */
	public static AlertDialog showAlert(Context context, int messageResourceId) {
		return showMessageDialog(context, messageResourceId);
	}

	public static void showMessageDialog(Context context, int titleResourceId, int messageResourceId) {
		showMessageDialog(context, context.getString(titleResourceId), context.getString(messageResourceId));
	}


	public static AlertDialog showMessageDialog(Context context, int messageResourceId) {
		return showMessageDialog(context, context.getString(messageResourceId));
	}

	public static AlertDialog showMessageDialog(Context context, int messageResourceId, DialogCallback callback) {
		// Zero resource ids mean no title and the default OK text.
		return showMessageDialog(context, 0, messageResourceId, 0, callback);
	}

	/**
	 * Simple dialog for a text message
	 * @param title Title of the message
	 * @param message Contains the message's content.
	 */

	public static void showMessageDialog(Context context, String title, String message) {
		showMessageDialog(context, title, message, null, null);
	}

	public static AlertDialog showMessageDialog(Context context, String message) {
		return showMessageDialog(context, null, message, null, null);
	}

	/**
	 * A resource id of zero means the matching text is omitted, or the default button text is
	 * used.
	 */
	public static AlertDialog showMessageDialog(Context context, int titleResourceId, int messageResourceId, int okResourceId, DialogCallback callback) {
		if (context == null) {
			return null;
		}

		String title = (titleResourceId == 0) ? null : context.getString(titleResourceId);

		String message = (messageResourceId == 0) ? null : context.getString(messageResourceId);

		String ok = (okResourceId == 0) ? null : context.getString(okResourceId);

		return DialogUtil.showMessageDialog(context, title, message, ok, callback);
	}

	/**
	 * Creates and shows a message dialog with the given title, message, and confirm button text
	 *
	 * @param context The context
	 * @param title The title, or null for none
	 * @param message The message, or null for none
	 * @param confirmButton The confirm button text, or null for the default
	 * @param callback The callback for button clicks and dismissal
	 * @return The dialog, or null if the context is null
	 */

	public static AlertDialog showMessageDialog(Context context, String title, String message, String confirmButton, final DialogCallback callback) {
		// A null context returns null without showing anything, so callers must handle a null
		// dialog.
		if (context == null) {
			return null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A blank title or message is left off the dialog rather than shown empty.
		if (!StringUtils.isNullOrWhiteSpace(title)) {
			builder.setTitle(title);
		}
		if (!StringUtils.isNullOrWhiteSpace(message)) {
			builder.setMessage(message);
		}

		// A blank confirm text falls back to the generic OK string.
		String okText = StringUtils.isNullOrWhiteSpace(confirmButton) ? context.getString(R.string.wp_generic_ok) : confirmButton;

		builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {

					/**
					 * This method will be invoked when a button in the dialog is clicked.
					 *
					 * @param dialog The dialog that received the click.
					 * @param which  The button that was clicked.
					 */

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.onPositiveClick(dialog, which);
						}
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					/**
					 * This method will be invoked when the dialog is dismissed.
					 *
					 * @param dialog The dialog that was dismissed will be passed into the
					 *               method.
					 */

					@Override
					public void onDismiss(DialogInterface dialog) {
						// Dismissal fires after a button click as well, so callbacks may see both
						// onPositiveClick and onDismiss.
						if (callback != null) {
							callback.onDismiss(dialog);
						}
					}
				}
		);

		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	/**
	 * Resource overload that leaves the dialog cancelable.
	 */
	public static AlertDialog showConfirmDialog(Context context, int titleResId, int messageResId, int positiveButtonResId,
	                                            int negativeButtonResId, ConfirmDialogCallback callback) {
		if (context == null) {
			return null;
		}

		String title = (titleResId == 0) ? null : context.getString(titleResId);

		String message = (messageResId == 0) ? null : context.getString(messageResId);

		String confirm = (positiveButtonResId == 0) ? null : context.getString(positiveButtonResId);

		String cancel = (negativeButtonResId == 0) ? null : context.getString(negativeButtonResId);

		return showConfirmDialog(context, title, message, confirm, cancel, callback);

	}




	/**
	 * Generic yes or no dialog built from resource IDs
	 * @param titleResId Title of the message
	 * @param messageResId Contains the message's content.
	 * @param positiveButtonResId The yes button
	 * @param negativeButtonResId The no button
	 * @param cancelable Whether the dialog can be cancelled
	 */

	public static AlertDialog showConfirmDialog(Context context, int titleResId, int messageResId, int positiveButtonResId,
												int negativeButtonResId, boolean cancelable, ConfirmDialogCallback callback) {
		if (context == null) {
			return null;
		}


		String title = (titleResId == 0) ? null : context.getString(titleResId);

		String message = (messageResId == 0) ? null : context.getString(messageResId);

		String confirm = (positiveButtonResId == 0) ? null : context.getString(positiveButtonResId);

		String cancel = (negativeButtonResId == 0) ? null : context.getString(negativeButtonResId);

		return showConfirmDialog(context, title, message, confirm, cancel, cancelable, callback);

	}

	public static AlertDialog showConfirmDialog(Context context, String title, String message, String confirm, String cancel,
	                                            ConfirmDialogCallback callback) {
		// Defaults to a cancelable dialog.
		return showConfirmDialog(context, title, message, confirm, cancel, true, callback);
	}

	public static AlertDialog showConfirmDialog(Context context, String title, String message, String confirm,
	                                            String cancel, boolean cancelable, ConfirmDialogCallback callback) {
		if (context == null) {
			return null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		if (!StringUtils.isNullOrWhiteSpace(title)) {
			builder.setTitle(title);
		}
		if (!StringUtils.isNullOrWhiteSpace(message)) {
			builder.setMessage(message);
		}

		// Blank button texts fall back to the generic yes and no strings; given texts are trimmed.
		String yesString = StringUtils.isNullOrWhiteSpace(confirm) ? context.getString(R.string.wp_generic_yes) : confirm.trim();

		String noString = StringUtils.isNullOrWhiteSpace(cancel) ? context.getString(R.string.wp_generic_no) : cancel.trim();



		builder.setPositiveButton(yesString, new DialogInterface.OnClickListener() {

					/**
					 * This method will be invoked when a button in the dialog is clicked.
					 *
					 * @param dialog The dialog that received the click.
					 * @param which  The button that was clicked.
					 */

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.onPositiveClick(dialog, which);
						}
					}
				})
				.setNegativeButton(noString, new DialogInterface.OnClickListener() {

					/**
					 * This method will be invoked when a button in the dialog is clicked.
					 *
					 * @param dialog The dialog that received the click.
					 * @param which  The button that was clicked.
					 */

					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (callback != null) {
							callback.onNegativeClick(dialog, which);
						}
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					/**
					 * This method will be invoked when the dialog is dismissed.
					 *
					 * @param dialog The dialog that was dismissed will be passed into the
					 *               method.
					 */

					@Override
					public void onDismiss(DialogInterface dialog) {
						// This also runs after either button closes the dialog, not only on
						// cancel.
						if (callback != null) {
							callback.onDismiss(dialog);
						}
					}
				});

		AlertDialog dialog = builder.create();
		// When not cancelable, back and outside taps do not close the dialog, so only the buttons
		// do.
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	private DialogUtil() {
		// Disable creating instances of this static class.
	}
}
