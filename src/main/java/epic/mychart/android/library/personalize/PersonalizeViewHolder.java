/*
 * A RecyclerView row that shows and edits one person's personal preferences: the name, optional
 * expiration and service-area messages, a circular photo or initials image, a nickname field and a
 * row of color buttons. The constructor finds the views, tints and collects the color buttons from
 * the current server's branding theme, wires the click listeners and limits the nickname. bind
 * must run before any click or text change, because every handler reads the preferences through
 * preferencesRef. setListener supplies the PreferencesListener that gets commit and the photo and
 * shortcuts callbacks. Color and nickname edits are written into the preferences object and then
 * committed through the listener if it is still reachable.
 */
package epic.mychart.android.library.personalize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartEditTextView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AccessStatus;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PersonalizeViewHolder extends RecyclerView.ViewHolder
{
	/**
	 * These views are looked up once by id in the constructor and reused on every bind as the row
	 * is recycled.
	 */
	private final ImageView photoImageView;
	private final MyChartEditTextView nicknameEditText;
	private final MyChartTextView colorLabelView;
	private final LinearLayout colorPickerView;
	private final MyChartTextView nameTextView;
	private final LinearLayout expirationContainer;
	private final MyChartTextView expirationTextView;
	private final MyChartTextView refusalTextView;
	private final CoreButton photoButton;
	private final CoreButton shortcutsButton;

	/**
	 * updateColorSelection picks the button at position selectedIndex - 1, so the picker's
	 * ImageButton children must be laid out in the same order as their 1-based tag indices.
	 */
	private List<ImageButton> colorButtons = new ArrayList<>();
	/**
	 * Kept so that bind can detach the previous watcher before it resets the field's text.
	 */
	private TextWatcher nicknameWatcher;
	/**
	 * Held weakly, so the caller must keep the listener alive elsewhere; the click and edit
	 * handlers check get() for null before calling it.
	 */
	private WeakReference<PreferencesListener> listenerRef;
	/**
	 * Set by bind; only updatePhoto and updatePhotoButtonText check whether get() has returned
	 * null.
	 */
	private WeakReference<PersonalPreferences> preferencesRef;

	public PersonalizeViewHolder(Context context, View itemView)
	{
		super(itemView);
		nameTextView = itemView.findViewById(R.id.wp_name_text_view);
		expirationContainer = itemView.findViewById(R.id.wp_expiration_message_container);
		expirationTextView = itemView.findViewById(R.id.wp_expiration_message_text_view);
		refusalTextView = itemView.findViewById(R.id.wp_refusal_message_text_view);
		photoImageView = itemView.findViewById(R.id.wp_photo_image_view);
		photoButton = itemView.findViewById(R.id.wp_photo_button);
		nicknameEditText = itemView.findViewById(R.id.wp_nickname_edit_text);
		colorLabelView = itemView.findViewById(R.id.wp_color_text_view);
		colorPickerView = itemView.findViewById(R.id.wp_color_picker_view);
		shortcutsButton = itemView.findViewById(R.id.wp_change_shortcuts_button);

		// populateColorButtons must run before bindClickListeners, which attaches listeners only
		// to the buttons already in colorButtons.
		applyLabels();
		applyErrorTextColor(context);
		populateColorButtons(context);
		bindClickListeners(context);
		// The nickname accepts only characters that CharacterSetInputFilter passes and at most 20
		// characters; setFilters replaces any filters set in the layout.
		InputFilter[] filters = new InputFilter[2];
		filters[0] = new CharacterSetInputFilter(context);
		filters[1] = new InputFilter.LengthFilter(20);
		nicknameEditText.getEditText().setFilters(filters);
		// Hidden at first; bind shows it only when every shortcuts condition holds.
		shortcutsButton.setVisibility(View.GONE);
	}

	private void applyLabels()
	{
		nicknameEditText.setHint(R.string.wp_personalize_nickname_label);
		colorLabelView.setText(R.string.wp_personalize_color_label);
	}

	/**
	 * Collects the ImageButton children of the picker in layout order. If no server is current it
	 * returns before filling the list, so colorButtons stays empty.
	 */
	private void populateColorButtons(Context context)
	{
		WebServer myChartEnvironment = WebServer.currentServer;
		if (myChartEnvironment == null)
		{
			return;
		}

		// A new list is assigned, so the buttons are not added twice if this runs again.
		colorButtons = new ArrayList<>();
		for (int i = 0; i < colorPickerView.getChildCount(); i++)
		{
			View view = colorPickerView.getChildAt(i);
			if (view instanceof ImageButton)
			{
				ImageButton button = (ImageButton) view;
				colorButtons.add(button);
			}
		}

		// The total goes into each button's accessibility label; for example, the third of five
		// buttons is announced with "3" and "5".
		int buttonCount = colorButtons.size();
		for (ImageButton button : colorButtons)
		{
			// Each color button's tag holds its 1-based color index
			int index = Integer.parseInt((String)button.getTag());
			int color = WebServer.currentServer.getBrandingTheme().getPersonColor(context, index);
			// mutate() gives this button its own drawable state, so the SRC_IN tint does not reach
			// other views that share the same background resource.
			button.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
			button.setContentDescription(context.getString(R.string.wp_personalize_color_accessibility_label, String.valueOf(index), String.valueOf(buttonCount)));
		}
	}

	private void bindClickListeners(Context context)
	{
		InstrumentationCallbacks.setOnClickListenerCalled(photoButton, view -> onPhotoClick(view));
		InstrumentationCallbacks.setOnClickListenerCalled(shortcutsButton, view -> onShortcutsClick(view));

		// A single listener is shared by all the color buttons; onColorClick tells them apart by
		// the tag of the clicked view.
		View.OnClickListener colorClickEvent = view -> onColorClick(context, view);
		for (ImageButton colorButton : colorButtons)
		{
			InstrumentationCallbacks.setOnClickListenerCalled(colorButton, colorClickEvent);
		}
	}

	private void applyErrorTextColor(Context context)
	{
		// The expiration color changes only when a session context with an organization theme
		// exists; otherwise the layout's color stays.
		if (ContextProvider.get().getContext() == null ||
			ContextProvider.get().getContext().getOrganization() == null ||
			ContextProvider.get().getContext().getOrganization().getTheme() == null)
		{
			return;
		}

		// The color is read from a resource, not from the theme checked above.
		int textColor = context.getColor(R.color.wp_ErrorTextColor);
		expirationTextView.setTextColor(textColor);
	}

	/**
	 * Called each time the row is reused for a person, so every optional view has both its text
	 * and its visibility reset and no earlier person's values remain.
	 */
	public void bind(Context context, PersonalPreferences preferences, UserContext userContext)
	{
		// Stored first, because updatePhoto, updatePhotoButtonText and updateColorSelection read
		// the preferences through this reference.
		preferencesRef = new WeakReference<>(preferences);
		nameTextView.setText(preferences.getPerson().getFullname());
		nameTextView.setContentDescription(context.getString(R.string.wp_personalize_name_accessibility_label, preferences.getPerson().getFullname()));

		// A null message hides the whole container and clears its text.
		String expirationMessage = getExpirationMessage(context, preferences.getPerson());
		if (expirationMessage != null)
		{
			expirationTextView.setText(expirationMessage);
			expirationContainer.setVisibility(View.VISIBLE);
		}
		else
		{
			expirationTextView.setText("");
			expirationContainer.setVisibility(View.GONE);
		}

		String refusalMessage = getRefusalMessage(context, preferences.getPerson());
		if (refusalMessage != null)
		{
			refusalTextView.setText(refusalMessage);
			refusalTextView.setVisibility(View.VISIBLE);
		}
		else
		{
			refusalTextView.setText("");
			refusalTextView.setVisibility(View.GONE);
		}

		updatePhoto(context);

		// Hide the edit photo button if the user doesn't have access to the PHOTOUPLOAD security point
		if (ProxyUser.hasSecurityPointForUser("PHOTOUPLOAD", ProxyUser.getCurrentUserOrNull()))
		{
			photoButton.setVisibility(View.VISIBLE);
			updatePhotoButtonText();
		}
		else
		{
			photoButton.setVisibility(View.GONE);
		}

		// Without this, the setText calls below would run setNickname, writing the shown text back
		// into the preferences and committing it through the listener.
		nicknameEditText.getEditText().removeTextChangedListener(nicknameWatcher);
		String preferenceNickname = preferences.getNickname();
		String personalName = preferences.getPerson().getFullname();
		// A nickname that is null or equal to the full name leaves the field empty, and the full
		// name then shows as the hint.
		if (preferenceNickname != null && !preferenceNickname.equals(personalName))
		{
			nicknameEditText.getEditText().setText(preferences.getNickname());
		}
		else
		{
			nicknameEditText.getEditText().setText("");
		}
		nicknameEditText.getEditText().setHint(preferences.getPerson().getFullname());

		// The previous watcher is removed before the setText calls above and a new one is added
		// after them, so they do not notify any listener.
		addNicknameWatcher();
		updateColorSelection(context);

		// The shortcuts button shows only if the home page component is registered, a server is
		// current and the component allows personalize shortcuts for this user context. For a
		// self-submitted app, the new homepage must also be enabled.
		IHomePageComponentAPI homePageComponentAPI = (IHomePageComponentAPI)ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
		WebServer myChartEnvironment = WebServer.currentServer;
		if (homePageComponentAPI == null || myChartEnvironment == null ||
			homePageComponentAPI.hasAccessForPersonalizeShortcuts(userContext) != ComponentAccessResult.ACCESS_ALLOWED ||
			(MyChartManager.isSelfSubmittedApp() && !myChartEnvironment.isNewHomepageEnabled()))
		{
			shortcutsButton.setVisibility(View.GONE);
			return;
		}

		shortcutsButton.setVisibility(View.VISIBLE);
		IPEPerson person = preferences.getPerson();
		// A patient context is built only when the person is an IPEPatient; any other person
		// passes null to the title lookup.
		PatientContext patientContext = person instanceof IPEPatient ? ContextProvider.get().getContext(userContext.getOrganization(), userContext.getUser(), (IPEPatient)person) : null;
		shortcutsButton.setText(homePageComponentAPI.getPersonalizeShortcutsActivityTitle(patientContext, context));
	}

	/**
	 * onTextChanged forwards the field's whole current text after the input filters have run, so
	 * each edit writes the nickname and commits.
	 */
	private void addNicknameWatcher()
	{
		nicknameWatcher = new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count)
			{
				String newText = charSequence.toString();
				notifyNicknameChanged(PersonalizeViewHolder.this, newText);
			}

			@Override
			public void afterTextChanged(Editable editable) { }
		};
		nicknameEditText.getEditText().addTextChangedListener(nicknameWatcher);
	}

	/**
	 * PHOTO_SET gives the edit label and any other status gives the add label; nothing changes if
	 * the preferences have been collected.
	 */
	private void updatePhotoButtonText()
	{
		PersonalPreferences preferences = preferencesRef.get();
		if (preferences == null)
		{
			return;
		}

		if (preferences.getPhotoStatus() == PersonalPhotoStatus.PHOTO_SET)
		{
			photoButton.setText(R.string.wp_personalize_edit_photo_button);
		}
		else
		{
			photoButton.setText(R.string.wp_personalize_add_photo_button);
		}
	}

	/**
	 * Uses the stored photo when there is one. Otherwise it draws the nickname's initials on the
	 * person's color at 150 dp converted to pixels. Either bitmap is shown as a circle.
	 */
	private void updatePhoto(Context context)
	{
		PersonalPreferences preferences = preferencesRef.get();
		if (preferences == null)
		{
			return;
		}

		Bitmap image;
		if (preferences.getPhoto(context) != null)
		{
			image = preferences.getPhoto(context);
		}
		else
		{
			String nickname = preferences.getNickname();
			// Because the fallback image uses the current color, selectColor calls this after it
			// changes the color index.
			int color = preferences.getColor(context);
			int imageSize = (int)UiUtil.convertDPtoPX(context, 150);
			image = UiUtil.getImageWithInitials(context, null, color, nickname, imageSize);
		}

		RoundedBitmapDrawable roundedImage = RoundedBitmapDrawableFactory.create(context.getResources(), image);
		roundedImage.setCircular(true);
		photoImageView.setImageDrawable(roundedImage);
	}

	/**
	 * Clears the check mark and selected state on every button, then marks the one whose 1-based
	 * index the theme matches to the preferences color. For example, index 3 marks
	 * colorButtons.get(2), while an index of 0 or less leaves no button marked. The name text also
	 * takes the person's color.
	 */
	private void updateColorSelection(Context context)
	{
		WebServer myChartEnvironment = WebServer.currentServer;
		if (myChartEnvironment == null)
		{
			return;
		}

		int selectedIndex = myChartEnvironment.getBrandingTheme().findPersonColorIndex(context, preferencesRef.get().getColor(context));
		for (ImageButton button : colorButtons)
		{
			button.setSelected(false);
			button.setImageDrawable(null);
		}

		if (selectedIndex > 0)
		{
			ImageButton selectedButton = colorButtons.get(selectedIndex - 1);
			selectedButton.setSelected(true);
			selectedButton.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.wp_checkmark));
		}

		nameTextView.setTextColor(preferencesRef.get().getColor(context));
	}

	/**
	 * Gives a message only for a WpPatient whose proxy relationship status matches EXPIRING_SOON,
	 * ignoring case, and whose expiration date text is not blank; otherwise null.
	 */
	private String getExpirationMessage(Context context, IPEPerson person)
	{
		if (!(person instanceof WpPatient))
		{
			return null;
		}

		WpPatient patient = (WpPatient)person;
		String accessType = patient.getProxyRelationshipStatusString();
		if (!AccessStatus.EXPIRING_SOON.toString().equalsIgnoreCase(accessType))
		{
			return null;
		}

		if (StringUtils.isNullOrWhiteSpace(patient.getExpirationDateText()))
		{
			return null;
		}

		return context.getString(R.string.wp_personalize_access_expiration_message, patient.getExpirationDateText());
	}

	/**
	 * Gives a message naming the patient's service areas only for a WpPatient that has a non-empty
	 * list of allowed service areas; otherwise null, which hides the text.
	 */
	private String getRefusalMessage(Context context, IPEPerson person)
	{
		if (!(person instanceof WpPatient))
		{
			return null;
		}

		WpPatient patient = (WpPatient)person;
		if (!patient.hasAllowedServiceAreas())
		{
			return null;
		}

		if (patient.getAllowedServiceAreas().size() == 0)
		{
			return null;
		}

		return context.getString(R.string.wp_personalize_refusal_message, TextViewUtil.getPatientServiceAreaNames(context, patient));
	}

	/**
	 * Passes the current preferences to the listener's onPreferencesChanged; does nothing once the
	 * listener has been collected.
	 */
	private void onPhotoClick(View view)
	{
		if (listenerRef.get() == null)
			return;
		listenerRef.get().onPreferencesChanged(preferencesRef.get());
	}

	/**
	 * Passes the current preferences to the listener's onPreferencesLoaded.
	 */
	private void onShortcutsClick(View view)
	{
		if (listenerRef.get() == null)
			return;
		listenerRef.get().onPreferencesLoaded(preferencesRef.get());
	}

	private void onColorClick(Context context, View view)
	{
		// The tag is parsed as the same 1-based index that populateColorButtons used to tint this
		// button.
		int index = Integer.parseInt((String)view.getTag());
		selectColor(context, index);
	}

	/**
	 * Updates the model first, then the check marks and name color, then the photo, whose initials
	 * image uses the new color. commit runs last, so the listener sees the changed preferences.
	 */
	private void selectColor(Context context, int colorIndex)
	{
		preferencesRef.get().setColorIndex(colorIndex);
		updateColorSelection(context);
		updatePhoto(context);

		if (listenerRef.get() == null)
			return;
		listenerRef.get().commit();
	}

	/**
	 * The photo is not redrawn here; the initials show the new nickname after the next color
	 * change or bind.
	 */
	private void setNickname(String nickname)
	{
		preferencesRef.get().setNickname(nickname);
		if (listenerRef.get() == null)
			return;
		listenerRef.get().commit();
	}

	/**
	 * Only a weak reference is kept, so the callbacks stop once nothing else holds the listener.
	 */
	public void setListener(PreferencesListener listener)
	{
		listenerRef = new WeakReference<>(listener);
	}

	/**
	 * Static entry point that the nickname watcher uses to reach this holder's private
	 * setNickname.
	 */
	public static void notifyNicknameChanged(PersonalizeViewHolder personalizeViewHolder, String nickname)
	{
		personalizeViewHolder.setNickname(nickname);
	}
}
