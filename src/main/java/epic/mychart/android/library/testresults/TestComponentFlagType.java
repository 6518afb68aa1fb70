package epic.mychart.android.library.testresults;

/**
 * An enum representation of the different flag states of a TestComponent.
 */
public enum TestComponentFlagType {
    /**
     * The declaration order runs from most to least severe; ordinal-based uses depend on it.
     */
    Panic,
    Abnormal,
    Normal
}
