package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.api.shared.IWPPerson;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.TextUtil;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public enum BaseFeatureType {
    ;

    /**
     * This set is built once, when the class loads, and holds every constant. It is public and
     * mutable, so callers should read it and copy it through getFeatureSet() instead of changing
     * it.
     */
    public static final EnumSet<BaseFeatureType> ALL_FEATURES = EnumSet.allOf(BaseFeatureType.class);
    /**
     * A web icon is held per feature type. It overrides the default drawable in getIcon until
     * resetAllFeatures clears it. The map is a static EnumMap and is not synchronized, so writes
     * should come from a single thread.
     */
    public static final Map<BaseFeatureType, Bitmap> WEB_ICON_MAP = new EnumMap<>(BaseFeatureType.class);

    /**
     * Adds the subset of default Springboard Items represented by this feature to
     * the given list of Springboard Items
     *
     * @param source          the source of the springboard item
     * @param list            the list of Springboard Items that should be added to.  Cannot be null
     * @param alertsMap       the alerts badge map
     * @param serverFeatures  the features returned by the server
     */
    public abstract void addToSpringboard(String source, List<SpringboardItem> list, Map<String, Integer> alertsMap, Set<BaseFeatureType> serverFeatures);

    /**
     * Returns the default icon for this feature type.
     */
    public abstract Drawable getDefaultIcon(Context context);

    /**
     * Pulls the feature string from Customize, determining what name should be used for the current feature type.
     *
     * @return The name that Springboard items for this feature should use.
     */
    public abstract String customizeFeatureString();

    /**
     * Gets the features that are supported by the server.
     *
     * @param serverFeatures  the set of server features.
     */
    public static Set<BaseFeatureType> filterAvailableFeatures(Set<BaseFeatureType> serverFeatures) {
        // The set is sized to the input so it won't need to grow. Any empty input gives an empty
        // set, and a null input throws.
        Set<BaseFeatureType> available = new HashSet<>(serverFeatures.size());
        for (BaseFeatureType featureType : serverFeatures) {
            if (featureType.isServerSupported()) {
                available.add(featureType);
            }
        }
        return available;
    }

    /**
     * Gets the features that are enabled for the specified user.
     *
     * @param person          Person for whom to determine whether a
     *                        feature is enabled
     * @param serverFeatures  the set of server features.
     */
    public static Set<BaseFeatureType> filterEnabledFeatures(IWPPatient person, Set<BaseFeatureType> serverFeatures) {
        // Only features that pass both the server check and the security check for the given
        // person are kept. A null set throws.
        Set<BaseFeatureType> enabled = new HashSet<>(serverFeatures.size());
        for (BaseFeatureType featureType : serverFeatures) {
            if (featureType.isFeatureEnabled(person)) {
                enabled.add(featureType);
            }
        }
        return enabled;
    }

    /**
     * Returns a map of feature strings to their BaseFeatureType.
     *
     * @return A map of feature strings to BaseFeatureType.
     */
    public static Map<String, BaseFeatureType> getAllCustomFeatureMap() {
        Map<String, BaseFeatureType> map = new HashMap<>();
        for (BaseFeatureType baseFeatureType : values()) {
            String customFeatureString = baseFeatureType.customizeFeatureString();
            // Types with a null or empty Customize string are left out. If two types share the
            // same string, the one later in values() order replaces the earlier entry.
            if (!TextUtil.isNullOrEmpty((CharSequence) customFeatureString)) {
                map.put(customFeatureString, baseFeatureType);
            }
        }
        return map;
    }

    /**
     * Returns all BaseFeatureTypes by the order in which they are displayed (should match Springboard order).
     *
     * @return Sorted list of all BaseFeatureTypes
     */
    public static List<BaseFeatureType> getAllTypesInOrder() {
        // This order drives display and should match the Springboard. A new feature type is not
        // shown here unless it is added to this list. The list is fixed-size, so callers cannot
        // add or remove entries.
        return Arrays.asList(
            BaseFeatureType.TEST_RESULTS_LIST,
            BaseFeatureType.MESSAGES_LIST,
            BaseFeatureType.APPOINTMENTS_LIST,
            BaseFeatureType.COVID_STATUS,
            BaseFeatureType.SCHEDULE_APPOINTMENT,
            BaseFeatureType.WEB_SCHEDULE_APPOINTMENT,
            BaseFeatureType.MEDICATIONS_LIST,
            BaseFeatureType.TODO,
            BaseFeatureType.ONMYWAY,
            BaseFeatureType.DOCUMENT_CENTER,
            BaseFeatureType.HEALTH_REMINDERS_LIST,
            BaseFeatureType.HEALTH_SUMMARY,
            BaseFeatureType.BILLING_ACCOUNTS_LIST,
            BaseFeatureType.PREMIUM_BILLING,
            BaseFeatureType.PATIENT_ESTIMATES,
            BaseFeatureType.LETTERS,
            BaseFeatureType.QUESTIONNAIRES,
            BaseFeatureType.TRACK_MY_HEALTH,
            BaseFeatureType.SHARE_EVERYWHERE,
            BaseFeatureType.INSURANCE_LEGACY,
            BaseFeatureType.QUICKSCHEDULE,
            BaseFeatureType.EVISIT,
            BaseFeatureType.SYMPTOMCHECKER,
            BaseFeatureType.EDUCATION);
    }

    /**
     * Gets the Intent that should be opened for this feature.
     */
    public Intent getComponentIntent(Context context, PatientContext patientContext) {
        // By default there is no intent. Component features are expected to override this.
        return null;
    }

    /**
     * Gets the Intent that should be opened for this feature.
     */
    public Intent getComponentIntent(Context context, PatientContext patientContext, @Nullable String encounterCSN) {
        // By default there is no intent, even when an encounter CSN is given. Overrides decide how
        // to use the CSN.
        return null;
    }

    /**
     * Supplementary method added to allow modification of the intent prior to configuring the
     * springboard item. Default implementation does not do anything, but specific implementations
     * can do things such as calculate dynamic titles and add arguments to the intent.
     *
     * @param intent  the pre-configured Intent object
     * @param context context for accessing resources if needed
     */
    public void modifyIntent(Intent intent, Context context) {
        // default is to do nothing
    }

    /**
     * Returns related encounter context by the patient context's organization, user and patient and the encounter CSN
     *
     * @param patientContext  context of patient
     * @param encounterCSN    CSN of encounter (Contact Serial Number)
     */
    @Nullable
    public static EncounterContext getEncounterContext(PatientContext patientContext, String encounterCSN) {
        // The organization, user and patient are taken from patientContext, so a null
        // patientContext throws here. The result may be null when no matching encounter context
        // exists.
        return ContextProvider.get().getContext(patientContext.getOrganization(),
                patientContext.getUser(), patientContext.getPatient(), encounterCSN);
    }

    /**
     * Returns whether or not this feature type is a component feature.
     *
     * @return true if this is a component feature.
     */
    public boolean isComponentFeature() {
        return false;
    }

    /**
     * Returns the Feature Name.
     *
     * @param context   to reference for the Feature String.
     *
     * @return the Feature Name.
     */
    public abstract String getName(Context context);

    /**
     * Whether or not the server supports this Feature.
     *
     * @return true if the server supports this Feature.
     */
    public abstract boolean isServerSupported();

    /**
     * Gets the set of feature types
     * @return set of base feature types
     */
    public static Set<BaseFeatureType> getFeatureSet() {
        // A new copy is returned so that callers can change it without touching the shared
        // ALL_FEATURES set.
        return EnumSet.copyOf(ALL_FEATURES);
    }

    /**
     * Gets NowEncounterCSN from query parameter so that we have CSN to request encounter info
     *
     * @param queryString  needs to have key value NowEncounterCSN to be able to find encounter's CSN
     */
    @Nullable
    public static String getNowEncounterCSN(@NonNull String queryString) {
        // Matching is case-insensitive because only the lowered copy is searched, but the index is
        // then applied to the original string. Both strings have the same length for ASCII input,
        // so the offset lines up and the value keeps its original case.
        int nowCSNIndex = queryString.toLowerCase().indexOf("nowencountercsn=");
        if (nowCSNIndex < 0) {
            return null;
        }
        // The substring starts at the key itself, so any parameters before it are dropped and the
        // first "&" piece is this key's own pair.
        String nowCsn = queryString.substring(nowCSNIndex);
        String[] queryParameters = nowCsn.split("&");
        try {
            // For "a=1&NowEncounterCSN=55&b=2", the first piece after the split on "&" is
            // "NowEncounterCSN=55", so "55" is returned. If the value is empty, as in
            // "nowencountercsn=&x=1", the split on "=" yields a single element and the catch
            // returns null.
            return queryParameters[0].split("=")[1];
        } catch (ArrayIndexOutOfBoundsException ignored) {
            return null;
        }
    }

    /**
     * Clears all web icons and resets all names for all features to <code>null</code>.
     */
    public static void resetAllFeatures() {
        // Icons and names are cleared together so that nothing stays behind from the previous
        // server or user.
        WEB_ICON_MAP.clear();
        for (BaseFeatureType type : EnumSet.allOf(BaseFeatureType.class)) {
            type.setName(null);
        }
    }

    /**
     * Utility method that returns a Set of Strings from the varargs provided.
     *
     * @param securityPoints the strings that should be added to the Set
     * @return a Set containing the provided valued as its elements
     */
    public static Set<String> getSecurityPoints(String... securityPoints) {
        Set<String> securityPointSet = new HashSet<>();
        Collections.addAll(securityPointSet, securityPoints);
        return securityPointSet;
    }

    /**
     * get the alert types for this feature type
     *
     * @return the alert types, can be null or empty
     */
    @Nullable
    public abstract AlertType[] getAlertTypes();

    /**
     * Calculate the number of total alerts from the badge map
     *
     * @param alertsMap the map of badge types and their counts from the server
     * @return an integer representing the total number
     */
    public int makeBadgeNum(Map<String, Integer> alertsMap) {
        int badgeNum = 0;
        // getAlertTypes() is called again inside the loop. Overrides should return the same array
        // each time so that the null check here holds for the loop as well.
        if (getAlertTypes() != null) {
            for (AlertType alertType : getAlertTypes()) {
                // Types that are null or NONE are skipped, as are types missing from the map. A
                // key present with a null value counts as 0, so a sparse or partial map from the
                // server never throws.
                if (alertType != null && !alertType.equals(AlertType.NONE) && alertsMap.containsKey(alertType.getTypeString())) {
                    Integer a = alertsMap.get(alertType.getTypeString());
                    badgeNum += (a == null) ? 0 : a.intValue();
                }
            }
        }
        return badgeNum;
    }

    /**
     * Wrapper method for checking if feature is enabled for the current person.
     *
     * @return Return value of isFeatureEnabled(IWPPerson) with the current
     * person as argument.
     */
    public boolean isFeatureEnabled() {
        return isFeatureEnabled(AppConfig.getCurrentPerson());
    }

    /**
     * Wrapper method for checking if the current person has the correct security point.
     *
     * @return Return value of isSecurityEnabled(IWPPerson) with the current
     * person as argument.
     */
    public boolean isSecurityEnabled() {
        return isSecurityEnabled(AppConfig.getCurrentPerson());
    }

    /**
     * Checks whether the person is enabled for this feature.
     *
     * @param p Person to assess
     * @return <code>true</code> if the person is allowed to use this feature.
     */
    public boolean isFeatureEnabled(IWPPerson p) {
        // Server support is checked first, so the security points are only consulted for features
        // the server supports.
        return isServerSupported() && isSecurityEnabled(p);
    }

    /**
     * Checks whether the person has security for this feature.
     *
     * @param p Person to examine
     * @return <code>true</code> if the person has security for this feature
     * <code>false</code> otherwise
     */
    public boolean isSecurityEnabled(IWPPerson p)
    {
        Set<String> securityPoints = getSecurityPointStrings();
        for (String point : securityPoints) {
            if (AppConfig.hasSecurityPoint(point, p)) {
                return true;
            }
        }
        // A person passes if they hold any one of the listed points. With no points listed, the
        // loop never runs and this returns true, so an empty set means the feature needs no
        // security point.
        return securityPoints.isEmpty();
    }

    /**
     * Utility method to determine if a feature should be added to the springboard
     *
     * @param feature the feature to check
     * @param filteredList: list of filtered feature strings
     * @return whether or not feature should be filtered
     */
    public static boolean isFeatureFiltered(BaseFeatureType feature, List<String> filteredList) {
        // Features without an activity descriptor are never filtered, and a null list filters
        // nothing.
        return (filteredList != null && feature.getActivityDescriptor() != null && filteredList.contains(feature.getActivityDescriptor()));
    }

    /**
     * Gets the activity descriptor associated with this feature. By default, no descriptor exists and null is returned.
     *
     * @return the activity descriptor associated with this feature
     */
    public String getActivityDescriptor() {
        return null;
    }

    /**
     * Gets the hosting activity class associated with this feature type if this feature type can hold an intent.
     *
     * @return the hosting activity class associated with this feature type if this feature type can hold an intent
     */
    @NonNull
    public abstract Class<? extends AppCompatActivity> getActivityClass();

    /**
     * @return whether the menuitem referenced from here should have the Username added to the title?
     */
    public static boolean shouldShowUserInfoInTitleBar(@Nullable String menuItemURL) {
        if (menuItemURL == null) {
            return false;
        }
        Uri uri = Uri.parse(menuItemURL);
        String showUserInfoInTitleBarValue = uri.getQueryParameter("showUserInfoInTitleBar");

        // A missing parameter and an empty one are treated the same: the user info stays hidden.
        if (TextUtil.isNullOrEmpty((CharSequence) showUserInfoInTitleBarValue)) {
            return false;
        }

        // only the value "1" turns it on
        return ("1".equals(showUserInfoInTitleBarValue));
    }

    /**
     * Gets the set of security points that allow access to this feature.  An empty set means
     * no security point is required.
     *
     * @return the set of security points that allow access to this feature
     */
    public abstract Set<String> getSecurityPointStrings();

    /**
     * Sets the Feature Name.
     */
    public abstract void setName(String name);

    /**
     * Gets the web icon associated with this feature type.
     *
     * @return the web icon associated with this feature type
     */
    public Bitmap getBitmap() {
        return WEB_ICON_MAP.get(this);
    }

    /**
     * Stores the web icon associated with this feature type.
     *
     * @param bitmap the web icon to be set
     */
    public void putWebIcon(Bitmap bitmap) {
        WEB_ICON_MAP.put(this, bitmap);
    }

    /**
     * Gets the image icon associated with this feature type.
     *
     * @return the image icon associated with this feature type
     */
    public Drawable getIcon(Context context) {
        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            // A stored web icon takes priority over the default icon. It is wrapped with the
            // context's resources so it scales for the screen density.
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        return getDefaultIcon(context);
    }
}
