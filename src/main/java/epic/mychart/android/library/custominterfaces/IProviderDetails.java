package epic.mychart.android.library.custominterfaces;

/**
 * An item listed by its name, as single-choice lists show providers, centers and options.
 */
public interface IProviderDetails {
    String getName();
}
