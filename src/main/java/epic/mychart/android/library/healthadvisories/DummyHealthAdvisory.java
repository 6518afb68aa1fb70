/*
 * Supplies four shared header rows that mark where the overdue, due, other and pending advisories
 * begin in a displayed list. Each factory method returns the same instance on every call. Each
 * instance has exactly one of its four flags set, and the is-methods expose that flag so a list
 * consumer can tell the headers apart.
 */
package epic.mychart.android.library.healthadvisories;

/**
 * A model and factory for 'Dummy' objects, i.e. items which are not real advisories but display to the user
 * the category of the advisories that follow them in the list
 */
public class DummyHealthAdvisory extends HealthAdvisory {

    /**
     * Subclassing HealthAdvisory lets a header sit in the same list as real advisories; its
     * inherited advisory fields stay at their defaults.
     */
    private static final DummyHealthAdvisory overdueAdvisory = new DummyHealthAdvisory(true, false, false, false);
    private static final DummyHealthAdvisory dueAdvisory = new DummyHealthAdvisory(false, true, false, false);
    private static final DummyHealthAdvisory otherAdvisory = new DummyHealthAdvisory(false, false, true, false);
    private static final DummyHealthAdvisory pendingAdvisory = new DummyHealthAdvisory(false, false, false, true);

    private boolean overdue;
    private boolean due;
    private boolean other;
    private boolean pending;

    /**
     * Private, and called only by the four constants above.
     */
    private DummyHealthAdvisory(boolean overdue, boolean due, boolean other, boolean pending) {
        this.overdue = overdue;
        this.due = due;
        this.other = other;
        this.pending = pending;
    }

    public static DummyHealthAdvisory due() {
        return dueAdvisory;
    }

    public static DummyHealthAdvisory other() {
        return otherAdvisory;
    }

    public static DummyHealthAdvisory overdue() {
        return overdueAdvisory;
    }

    public boolean isDue() {
        return due;
    }

    public boolean isOther() {
        return other;
    }

    public boolean isOverdue() {
        return overdue;
    }

    public static DummyHealthAdvisory pending() {
        return pendingAdvisory;
    }

    public boolean isPending() {
        return pending;
    }
}
