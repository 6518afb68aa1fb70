package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailSectionHeader;

import java.lang.ref.WeakReference;

/**
 * Base for one block of the test result detail. The built view is cached after the first build.
 * The listener is held weakly, so a section never keeps its listener alive.
 */
public abstract class DetailSection<T>
{
    private WeakReference<TestResultSectionListener> listener;
    private TestResultDetailSectionHeader header;
    private View view;

    /**
     * What the section shows, typed by each subclass, for example a TestResultDetail or a
     * component.
     */
    T detail;

    /**
     * Whether or not this section should be visible. This should reflect whether we will draw this section.
     * @return whether or not this section is visible in the test result detail
     */
    public abstract boolean isVisible();

    /**
     * The title for the header to display above this section.
     * @param context The context, for access to resources.
     * @return The title
     */
    public abstract String getTitle(Context context);

    /**
     * Whether or not this section should display the generated header. There are many sections which do their own thing for the title and don't need a header.
     * @return whether the section should display the header
     */
    public abstract boolean showsHeader();

    /**
     * Whether or not the header for this section should be compact.
     * @return true for compact
     */
    public boolean isHeaderCompact(){
        return false;
    }

    /**
     * Create the content view for this section. If a header is shown, it will be placed above the content.
     * @param context The context, for access to resources.
     * @return The view that should be displayed below the header.
     */
    public abstract View createContent(Context context);

    public DetailSection(T detail){
        this(detail, null);
    }

    public DetailSection(T detail, TestResultSectionListener listener)
    {
        this.detail = detail;
        // A null listener leaves the reference unset, and getListener then returns null.
        if(listener != null){
            this.listener = new WeakReference<>(listener);
        }
    }

    /**
     * Builds the full section view. This will be the content view, with the header optionally above it.
     * It will be cached, so that calls to this method will always return the same view.
     * @param context The context, for access to resources.
     * @return The complete view of this section to be added to the items list.
     */
    public View buildSectionView(Context context){

        // Returns the cached view, so createContent runs at most once per section instance.
        if(getView() != null){
            return getView();
        }

        View content = createContent(context);

        if(!showsHeader()){
            view = content;
            return view;
        }

        // The header is stored so matchesHeader can identify it by reference later.
        header = createHeader(context);

        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerLayout.addView(getHeader(), params);
        containerLayout.addView(content);

        view = containerLayout;
        return view;
    }

    /**
     * Checks whether the given header is this DetailSection's header.
     * @param header The TestResultDetailSectionHeader to check.
     * @return Whether the header was made by this view.
     */
    public final boolean matchesHeader(TestResultDetailSectionHeader header){
        // Compares by reference, so it is true only for the header this section created. It is
        // false before the view is built, unless the argument is also null.
        return header == getHeader();
    }

    public TestResultDetailSectionHeader createHeader(Context context){
        TestResultDetailSectionHeader header = new TestResultDetailSectionHeader(context, getListener());
        header.setHeaderText(getTitle(context), isHeaderCompact());
        return header;
    }

    /**
     * Retrieves the existing listener.
     * @return The listener.
     */
    public final @Nullable TestResultSectionListener getListener(){
        if(listener == null){
            return null;
        }
        // May be null if the listener has since been garbage-collected.
        return listener.get();
    }

    /**
     * Gets the header associated with this section.
     * @return The header, or null if it hasn't been created already.
     */
    public final @Nullable TestResultDetailSectionHeader getHeader(){
        return header;
    }

    /**
     * Gets the created complete section view.
     * @return The view, or null if it hasn't been created already.
     */
    public final @Nullable View getView(){
        return view;
    }

    /**
     * Vertical layout with dividers only between children, none before the first or after the
     * last.
     */
    public final LinearLayout createContainer(Context context){
        LinearLayout container = new LinearLayout(context);
        container.setDividerDrawable(context.getDrawable(R.drawable.wp_list_divider));
        container.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        container.setOrientation(LinearLayout.VERTICAL);
        return container;
    }
}
