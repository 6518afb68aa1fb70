package epic.mychart.android.library.custominterfaces;

/**
 * An item that choice lists show by its name: a provider, a category, a list option.
 */
public interface IProviderDetails {
    String getName();
}
