package epic.mychart.android.library.components;

/**
 * The FragmentWrapper of a component feature's fragment (the care team's), handed to the host
 * screen through the public API; ComponentWrapper.wrap(fragment) wraps it.
 */
public class ComponentWrapper extends FragmentWrapper {
}
