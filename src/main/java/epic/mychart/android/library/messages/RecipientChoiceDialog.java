/*
 * Lets the user pick one message recipient from a single-choice alert dialog and shows that
 * recipient's photo in the ProviderImageView given to the constructor. The item list,
 * selectedIndex, titleResId and dialog come from ChoiceDialogController. show builds the dialog
 * with a RecipientListAdapter when none exists yet, and tapping a row calls select. select updates
 * the base state, then loads the chosen photo.
 */
package epic.mychart.android.library.messages;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.customviews.ChoiceDialogController;
import epic.mychart.android.library.customviews.ProviderImageView;

public class RecipientChoiceDialog extends ChoiceDialogController {
	private ProviderImageView photoView;

	@Override
	public String getItemText(int position) {
		// Items are cast to MessageRecipient, so the list must contain only recipients.
		return ((MessageRecipient)items.get(position)).getDisplayName();
	}

	@Override
	public void show(Activity activity, View parentView) {
		// The dialog is built once and reused until setItems supplies a new list, which rebuilds it
		// on the next show; later changes to selectedIndex do not reach an already built list.
		if (dialog == null) {
			final RecipientListAdapter recipientAdapter = new RecipientListAdapter(activity, items);

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			builder.setTitle(activity.getString(titleResId));
			builder.setSingleChoiceItems(recipientAdapter, selectedIndex, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					select(which);

					dialog.dismiss();
				}
			});

			dialog = builder.create();
			dialog.setOwnerActivity(activity);
		}

		dialog.show();
	}

	public RecipientChoiceDialog(TextView parentView, int titleResId, ProviderImageView photoView) {
		super(parentView, titleResId);
		this.photoView = photoView;
	}

	@Override
	public void select(int index) {
		super.select(index);

		// Out-of-range indexes such as -1 still reach super.select but load no photo.
		if (index >= 0 && index < getItemCount()) {
			MessageRecipient recipient = (MessageRecipient)items.get(index);
			photoView.loadImage(recipient, recipient.getDisplayName());
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public ProviderImageView getPhotoView() {
		return photoView;
	}
}
