package epic.mychart.android.library.api.interfaces;

/**
 * This interface represents a user of the MyChart app who has proxied into an underlying Patient,
 * which may include themself.
 */
public interface IWPUser extends IWPPerson {
}
