/*
 * Maps the server's raw status strings "active", "activewarn" and "expired" to constants.
 * fromValue returns null for any other string, including null.
 */
package epic.mychart.android.library.general;

public enum AccessStatus {
    ACTIVE ("active"),
    EXPIRING_SOON ("activewarn"),
    EXPIRED ("expired");

    private String _rawValue;
    AccessStatus(String s) {
        _rawValue = s;
    }

    public static AccessStatus fromValue(String s) {
        for (AccessStatus value : values()) {
            if (value._rawValue.equals(s)) {
                return value;
            }
        }
        return null;
    }
}
