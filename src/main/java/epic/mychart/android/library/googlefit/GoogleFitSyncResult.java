/*
 * Outcome codes of a health data sync, each with a fixed integer value.
 */
package epic.mychart.android.library.googlefit;

public enum GoogleFitSyncResult
{
    SUCCESS(0),
    DISCONNECTED(1),
    TIMEOUT(2),
    FAILURE(3);

    private int _value;

    GoogleFitSyncResult(int value) { _value = value; }

    public int getValue() { return _value; }

    public static GoogleFitSyncResult toSyncResult(int value)
    {
        for (GoogleFitSyncResult result : values())
        {
            if (result.getValue() == value)
                return result;
        }

        // Any unmatched value, such as 7, falls back to FAILURE.
        return FAILURE;
    }
}
