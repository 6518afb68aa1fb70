/*
 * Lists terms-and-conditions display states, including not showing and unknown.
 */
package epic.mychart.android.library.general;

public enum TermsConditionsEnum {
    DONOTSHOW,
    NEWTERMS,
    UPDATEDTERMS,
    PROXYDISCLAIMERONLY,
    UNKNOWN
}
