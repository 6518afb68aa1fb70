package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.ProxyUser;

import java.util.HashSet;
import java.util.Set;

/**
 * Static wrapper over two stores: a private "_sys" file used by most accessors, and the app's
 * default preferences used by the *Default* methods. Both stay null until init runs.
 */
public final class AppPreferences {

    private static SharedPreferences sysPrefs = null;
    private static SharedPreferences defaultPrefs = null;
    private static boolean initialized = false;

    private AppPreferences() {}

    /**
     * Only the first call takes effect; later calls keep the stores of the first context even if
     * another context is passed.
     */
    public static void init(Context context) {
        if (!initialized) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            sysPrefs = context.getSharedPreferences("_sys", Context.MODE_PRIVATE);
            initialized = true;
        }
    }

    /**
     * Retrieve the value for the given key. Defaults to false value returned
     *
     * @param key     key for the value
     * @return SharedPreferences.getBoolean(key, false)
     */
    public static boolean getBoolean(@NonNull String key) {
        return getBoolean(key, false);
    }

    /**
     * Retrieve the value for the given key.
     *
     * @param key          key for the value
     * @param defaultValue the default value if not found
     * @return SharedPreferences.getBoolean(key, defaultValue)
     */
    public static boolean getBoolean(@NonNull String key, boolean defaultValue) {
        boolean value = defaultValue;
        // Before init this returns the caller's default instead of throwing.
        if (sysPrefs != null) {
            value = sysPrefs.getBoolean(key, defaultValue);
        }
        return value;
    }

    /**
     * Retrieve the value for the given key.
     *
     * @param key             the key for the value
     * @return the value
     */
    public static @NonNull HashSet<String> getStringSet(@NonNull String key) {
        // Unlike getBoolean there is no null check, so calling this before init throws
        // NullPointerException.
        Set<String> set = sysPrefs.getStringSet(key, new HashSet<String>());
        HashSet<String> result = new HashSet<>();
        // A stored set that is not a HashSet yields an empty result rather than a copy. The copy
        // keeps callers from changing the instance the preferences hold.
        if (set instanceof HashSet) {
            result = new HashSet<>(set);
        }
        return result;
    }

    /**
     * Saves a boolean value for the given key.
     *
     * @param key   the key for the value
     * @param value the value to save
     */
    public static void putBoolean(@NonNull String key, boolean value) {
        if (sysPrefs == null) {
            return;
        }

        SharedPreferences.Editor editor = sysPrefs.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously and blocks until the disk write ends; putString and putLong
        // use apply, which returns at once.
        editor.commit();
    }

  public static void putStringSet2(@NonNull String key, @NonNull Set<String> stringSet) {
    // Has no init guard and commits synchronously; the caller's set is passed to the editor as
    // given.
    sysPrefs
        .edit()
        .putStringSet(key, stringSet)
        .commit();
  }

    /**
     * Saves a string value for the given key.
     * @param key   the key for the value
     * @param value the value to save
     */
    public static void putString(@NonNull String key, String value) {
        if (sysPrefs == null) {
            return;
        }

        SharedPreferences.Editor editor = sysPrefs.edit();
        editor.putString(key, value);
        // Asynchronous write: a read right after sees the new value in memory, but the disk write
        // may not have finished.
        editor.apply();
    }

    /**
     * Retrieve the value of the key.
     * If the key does not exist it will return the default value; if the preferences
     * are not initialized it will return an empty string.
     *
     * @param key          key for the value
     * @param defaultValue the default value if key not found
     * @return SharedPreferences.getString(key, defaultValue)
     */
    public static String getString(@NonNull String key, String defaultValue) {
        // Before init this returns an empty string, not defaultValue, so callers cannot tell "not
        // initialized" from a stored empty value.
        String value = "";
        if (initialized) {
            value = sysPrefs.getString(key, defaultValue);
        }
        return value;
    }

    /**
     * Returns the value it was given, so a call can store and use a flag in one expression. Throws
     * before init.
     */
    public static boolean putDefaultBoolean(@NonNull String key, boolean value) {
        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
        return value;
    }

    public static String putDefaultString(@NonNull String key, String value) {
        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putString(key, value);
        editor.apply();
        return value;
    }

    /**
     * Before init this returns false; the getter for strings below has no such guard.
     */
    public static boolean getDefaultBoolean(@NonNull String key) {
        boolean value = false;
        if (defaultPrefs != null) {
            value = defaultPrefs.getBoolean(key, value);
        }
        return value;
    }

    @NonNull
    public static String getDefaultString(@NonNull String key) {
        return defaultPrefs.getString(key, "");
    }

    /**
     * Saves an int value for the given key.
     *
     * @param key   the key for the value
     * @param value the value to save
     */
    public static void putInt(@NonNull String key, int value) {
        SharedPreferences.Editor editor = sysPrefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Retrieve the value for the given key.
     * If the key does not exist it will return the default value.
     *
     * @param key          key for the value
     * @param defaultValue the default value if key not found
     * @return the value
     */
    public static int getInt(@NonNull String key, int defaultValue) {
        // Throws before init, unlike getBoolean, which falls back to the default.
        return sysPrefs.getInt(key, defaultValue);
    }

    /**
     * Saves an int value for the given key.
     *
     * @param key   the key for the value
     * @param value the value to save
     */
    public static void putIntAsync(@NonNull String key, int value) {
        // Same as putInt but with apply, so it returns before the disk write.
        SharedPreferences.Editor editor = sysPrefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Returns the value of the given key.  If the key does not exist it will return the default value.
     *
     * @param key        the key for the value
     * @param defaultVal the default value if key not found
     * @return the value
     */
    public static long getLong(@NonNull String key, long defaultVal) {
        return sysPrefs.getLong(key, defaultVal);
    }
    /**
     * Saves an long value for the given key.
     *
     * @param key   the key for the value
     * @param value the value to save
     */
    public static void putLong(@NonNull String key, long value) {
        SharedPreferences.Editor editor = sysPrefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void remove(@NonNull String key) {
        SharedPreferences.Editor editor = sysPrefs.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Returns true if the given key exists.
     *
     * @param key the key to check
     * @return true if the given key exists
     */
    public static boolean contains(@NonNull String key) {
        return sysPrefs.contains(key);
    }

    /**
     * Creates a string representing the current user/person/environment.
     *
     * @return the current user/person/environment key
     */
    @SuppressWarnings("StringBufferMayBeStringBuilder")
    @NonNull
    public static String getAccountKey() {
        // The current user is the user that has logged into the app.
        String userKey = ProxyUser.getCurrentUserOrDefault().accountId;

        // The active person is the person that will be used for requests.
        String activePersonKey = ProxyUser.getActivePersonOrDefault().accountId;
        String custKey = CustomStrings.getCurrentKey();

        // Every part, including the last, is followed by "^". For example custKey "C", user "1"
        // and person "2" give "C^1^2^". Changing the order or separator changes every key built
        // from this.
        StringBuilder sb = new StringBuilder();
        sb.append(custKey);
        sb.append("^");
        sb.append(userKey);
        sb.append("^");
        sb.append(activePersonKey);
        sb.append("^");
        return sb.toString();
    }
}
