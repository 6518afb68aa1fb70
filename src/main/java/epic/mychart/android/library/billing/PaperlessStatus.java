/*
 * Maps each paperless status to the string ID used in requests and responses, and getEnum finds a
 * status by comparing those IDs.
 */
package epic.mychart.android.library.billing;

public enum PaperlessStatus {
    NotEligible("-1"),
    SignedUp("1"),
    Declined("2"),
    NoResponse("3");

    private String id;

    PaperlessStatus(String id) {
        this.id = id;
    }

    /**
     * Unknown IDs return null, and a null id throws NullPointerException.
     */
    public static PaperlessStatus getEnum(String id) {
        if (id.equals(NotEligible.getID())) {
            return NotEligible;
        }
        if (id.equals(SignedUp.getID())) {
            return SignedUp;
        }
        if (id.equals(Declined.getID())) {
            return Declined;
        }
        if (id.equals(NoResponse.getID())) {
            return NoResponse;
        }
        return null;
    }

    public String getID() {
        return this.id;
    }
}
