/*
 * Declares a final class that has no fields or methods.
 */
package epic.mychart.android.library.personalize;

public final class PersonalizeUtil
{
}
