/*
 * Empty final class with no fields, methods or declared constructors.
 */
package epic.mychart.android.library.accountsettings;

public final class AccountSettingsMarker {
}
