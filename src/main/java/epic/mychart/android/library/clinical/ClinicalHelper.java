/*
 * Declares a final class with no declared fields, constructors or methods.
 */
package epic.mychart.android.library.clinical;

public final class ClinicalHelper
{
}
