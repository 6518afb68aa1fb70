/*
 * Describes one tutorial step by resource names rather than ids: an icon, a target view and a
 * description string with an optional proxy variant. The names are resolved with getIdentifier
 * against the app package when needed, and an unresolved name yields 0. The text is built by
 * choosing the proxy string for a patient proxy, substituting the patient's nickname, then
 * applying the step's own replacement map and then the controller's global map while keeping text
 * spans. Gson fills the four names, and the Parcelable methods carry only those names.
 */
package com.brivitra.patientengagement.core.ui.tutorials;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class PETutorialStepUIModel implements Parcelable {
    @SerializedName("icon")
    private String _iconName;

    @SerializedName("viewId")
    private String _viewIdName;

    @SerializedName("descriptionString")
    private String _resourceIDString;

    @SerializedName("descriptionStringProxy")
    private String _resourceIDStringProxy;

    /**
     * Set through setReplacementMap and applied before the global map. It is not parcelled.
     */
    private HashMap<String, CharSequence> _replacementMap;

    @NonNull
    public CharSequence getTutorialText(@Nullable Context context, @Nullable PatientContext patContext) {
        //default value
        if (context == null) {
            // Without a context no resource can be resolved, so the text is empty rather than
            // null.
            return "";
        }

        String resourceIDString = _resourceIDString;

        //proxy string if necessary
        if (patContext != null && patContext.isPatientProxy()) {
            // A proxy without a proxy string falls back to the regular description.
            if (_resourceIDStringProxy != null) {
                resourceIDString = _resourceIDStringProxy;
            }
        }

        //retrieve string resource from ID
        String string;
        int stringID;
        try {
            // An unknown name resolves to 0, and getString(0) throws NotFoundException, so a
            // missing resource also yields empty text.
            stringID = context.getResources().getIdentifier(resourceIDString, "string", context.getPackageName());
            string = context.getResources().getString(stringID);
        } catch (Resources.NotFoundException e) {
            return "";
        }

        // do some replacement
        if (patContext != null && patContext.getPatient() != null) {
            // The nickname replacement is a plain string substitution done before the span-aware
            // maps.
            string = string.replace("%%PATNAME", patContext.getPatient().getNickname());
        }
        return handleReplacement(string);
    }

    @DrawableRes
    public int getDisplayIcon(Context context) {
        if (context == null || StringUtils.isNullOrWhiteSpace(_iconName)) {
            return 0;
        }
        // Returns 0 both when no icon is set and when no drawable has that name.
        return context.getResources().getIdentifier(_iconName, "drawable", context.getPackageName());
    }

    @IdRes
    public int getViewId(@Nullable Context context) {
        if (context == null || StringUtils.isNullOrWhiteSpace(_viewIdName)) {
            return 0;
        }
        return context.getResources().getIdentifier(_viewIdName, "id", context.getPackageName());
    }


    /**
     * Fields are read in the same order writeToParcel writes them; the replacement map is
     * not parcelled and comes back null.
     */
    private PETutorialStepUIModel(Parcel in) {
        //Careful, the order that you read from the parcel matters.
        _iconName = in.readString();
        _viewIdName = in.readString();
        _resourceIDString = in.readString();
        _resourceIDStringProxy = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeString(_iconName);
        dest.writeString(_viewIdName);
        dest.writeString(_resourceIDString);
        dest.writeString(_resourceIDStringProxy);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PETutorialStepUIModel> CREATOR = new Creator<PETutorialStepUIModel>() {
        @Override
        public PETutorialStepUIModel createFromParcel(Parcel in) {
            return new PETutorialStepUIModel(in);
        }

        @Override
        public PETutorialStepUIModel[] newArray(int size) {
            return new PETutorialStepUIModel[size];
        }
    };

    public void setReplacementMap(HashMap<String, CharSequence> replacementMap) {
        _replacementMap = replacementMap;
    }

    public boolean shouldHighlightView(Context context) {
        int viewID = 0;
        // Unlike getViewId, this does not allow a null context.
        if (_viewIdName != null && !_viewIdName.isEmpty()) {
            viewID = context.getResources().getIdentifier(_viewIdName, "id", context.getPackageName());
        }
        return viewID != 0;
    }

    private CharSequence handleReplacement(CharSequence str) {
        // The step map runs before the global map, so a value the step map inserts can contain a
        // global key. For example, a step entry "%%A" to "%%B" plus a global "%%B" to "x" turns
        // "%%A" into "x".
        return handleReplacement(handleReplacement(str, _replacementMap), PETutorialController.getGlobalReplacementMap());
    }

    private static CharSequence handleReplacement(CharSequence str, HashMap<String, CharSequence> replacementMap) {
        // A null or empty map, or a blank string, returns the input unchanged.
        if (replacementMap == null || replacementMap.size() <= 0 || StringUtils.isNullOrWhiteSpace(str)) {
            return str;
        }

        CharSequence replaced = str;

        for (Map.Entry<String, CharSequence> entry : replacementMap.entrySet()) {
            String key = entry.getKey();
            CharSequence value = entry.getValue();

            // Entries with a null key or value are skipped. Entries are applied in HashMap
            // iteration order, which is not fixed.
            if (key != null && value != null) {
                replaced = spannableReplace(replaced, key, value);
            }
        }

        return replaced;
    }

    private static CharSequence copyCharSequence(CharSequence cs) {
        // Deep-copies the text, spans included, by a parcel round trip. Each insertion then gets
        // its own span objects, because setting the same span object again on a
        // SpannableStringBuilder moves it instead of adding a second one.
        Parcel parcel = Parcel.obtain();
        Parcel copiedParcel = Parcel.obtain();
        try {
            TextUtils.writeToParcel(cs, parcel, 0);

            byte[] bytes = parcel.marshall();
            copiedParcel.unmarshall(bytes, 0, bytes.length);
            copiedParcel.setDataPosition(0);
            return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(copiedParcel);
        } finally {
            parcel.recycle();
            copiedParcel.recycle();
        }
    }

    /**
     * Replace the instances of {@param key} in {@param str} with {@param val}
     */
    private static CharSequence spannableReplace(CharSequence str, String key, CharSequence val) {
        // The plain string is used only for the first search. Later searches read the builder,
        // because each replacement shifts the indices.
        String origStr = str.toString();                                // Used to find indices
        SpannableStringBuilder spannableStr = new SpannableStringBuilder(str);  // Used to maintain spans
        int startInd = origStr.indexOf(key);
        while (startInd > -1) {
            val = PETutorialStepUIModel.copyCharSequence(val);
            // For example, "Hi %%X, %%X" with "%%X" set to "Ann" replaces at index 3, then
            // searches again from 3 + 3 = 6.
            spannableStr.replace(startInd, startInd + key.length(), val);
            // The search continues after the inserted value, so a value that contains its own
            // key is not matched again.
            startInd = spannableStr.toString().indexOf(key, startInd + val.length());
        }
        return spannableStr;
    }
}
