package epic.mychart.android.library.personalize;

/**
 * Package-private, so only classes in this package can implement or call these methods.
 */
interface PreferencesListener {
    /**
     * This is called when a person's preferences have been loaded.
     *
     * @param preferences The preferences that were loaded.
     */
    void onPreferencesLoaded(PersonalPreferences preferences);

    /**
     * This is called when a person's preferences have changed.
     *
     * @param preferences The preferences that were changed.
     */
    void onPreferencesChanged(PersonalPreferences preferences);

    /**
     * This is called when the changes done to the preferences are committed.
     */
    void commit();
}
