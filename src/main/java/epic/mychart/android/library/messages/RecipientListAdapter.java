/*
 * Renders MessageRecipient items as single-choice rows, each with a display name and a provider
 * photo that is shown only when provider photos are enabled.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import com.brivitra.patientengagement.core.images.ImageLoader;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customadapters.InflatingArrayAdapter;
import epic.mychart.android.library.customviews.ProviderImageView;

import java.util.List;

/**
 * A list adapter for message recipients
 */
public class RecipientListAdapter extends InflatingArrayAdapter {
		public RecipientListAdapter(Context context, List objects) {
		super(context, R.layout.wp_single_choice_list_provider_item, objects);
	}

	@Override
	public void bindViewHolder(int index, Object item, Object holder, Context context) {
		// Items are cast to MessageRecipient, so the list must contain only recipients.
		populateRecipient(index, (MessageRecipient)item, holder, context);
	}

	public void populateRecipient(int index, MessageRecipient recipient, Object holder, Context context) {
		RecipientViewHolder recipientVh = (RecipientViewHolder)holder;
		recipientVh.nameText.setText(recipient.getDisplayName());
		// Photo visibility is set on every bind in both directions, so a reused row never keeps a
		// stale setting.
		if (ImageLoader.isProviderPhotosEnabled()) {
			recipientVh.photo.setVisibility(View.VISIBLE);
			recipientVh.photo.loadImage(recipient, recipient.getDisplayName());
		} else {
			recipientVh.photo.setVisibility(View.GONE);
		}
	}

	@Override
	public Object createViewHolder(View viewFromLayout) {
		// Reuses a holder stored as the view's tag when there is one; otherwise it creates a
		// holder and looks up the photo and checked text views.
		RecipientViewHolder viewHolder = (RecipientViewHolder)viewFromLayout.getTag();

		if (viewHolder == null) {
			viewHolder = new RecipientViewHolder();
			viewHolder.photo = viewFromLayout.findViewById(R.id.wp_provider_image);
			viewHolder.nameText = viewFromLayout.findViewById(R.id.wp_checked_textview);
		}
		return viewHolder;
	}

	public class RecipientViewHolder {
		public ProviderImageView photo;
		public CheckedTextView nameText;

		/**
		 * Private constructor, so holders are created only inside RecipientListAdapter.
		 */
		private RecipientViewHolder() {}
	}
}
