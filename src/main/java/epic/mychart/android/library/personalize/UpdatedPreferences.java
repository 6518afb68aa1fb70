package epic.mychart.android.library.personalize;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.utilities.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Represents a single update entry in a personal preferences response.
 */
public class UpdatedPreferences {

    @SerializedName("AccountID")
    private String _accountID;

    @SerializedName("ColorIndex")
    private Integer _colorIndex;

    @SerializedName("DisplayName")
    private String _displayName;

    public String getAccountID() {
        return _accountID;
    }

    public Integer getColorIndex() {
        return _colorIndex;
    }

    public String getDisplayName() {
        return _displayName;
    }

    /**
     * Applies the preferences to the stored person preferences for the provided persons.
     *
     * @param context The context to use for the preferences
     * @param updatedPreferences The list of updated preferences to apply
     * @param persons The list of IPEPerson to apply the preferences to
     *
     * @return Whether or not the updated preferences changed the persons stored preferences
     */
    public static boolean applyPreferences(Context context, List<UpdatedPreferences> updatedPreferences, List<? extends IPEPerson> persons)
    {
        boolean preferencesChanged = false;

        // An empty or missing list on either side means nothing can match, so this returns false
        // without touching storage.
        if (persons == null || persons.isEmpty() || updatedPreferences == null || updatedPreferences.isEmpty()) {
            return preferencesChanged;
        }

        // If two persons share an identifier, the later one in the list wins.
        HashMap<String, IPEPerson> accountIDtoPersonMap = new HashMap<>();
        for (IPEPerson person : persons) {
            accountIDtoPersonMap.put(person.getIdentifier(), person);
        }

        for (UpdatedPreferences updatedPref : updatedPreferences) {
            // Entries with an empty account ID or one that matches none of the given persons are
            // skipped silently.
            if (!TextUtil.isEmpty(updatedPref.getAccountID()) && accountIDtoPersonMap.containsKey(updatedPref.getAccountID())) {
                IPEPerson person = accountIDtoPersonMap.get(updatedPref.getAccountID());
                if (person == null) {
                    continue;
                }

                PersonalPreferences preferences = new PersonalPreferences(context, person);

                // HTML is stripped first, so a name that is only markup becomes empty and leaves
                // the nickname alone.
                String displayName = StringUtils.removeHtml(updatedPref.getDisplayName());
                if (!TextUtil.isEmpty(displayName) && !displayName.equals(person.getNickname())) {
                    preferences.setNickname(displayName);
                    preferencesChanged = true;
                }

                // Compares against the person's current color, so resending the same index does
                // not count as a change.
                if (updatedPref.getColorIndex() != null && !Objects.equals(updatedPref.getColorIndex(), Integer.valueOf(person.getColor(context)))) {
                    preferences.setColorIndex(updatedPref.getColorIndex());
                    preferencesChanged = true;
                }
                // Saved for every matched person, even when neither field changed; the return
                // value only reports real changes.
                preferences.save();
            }
        }
        return preferencesChanged;
    }

}
