/*
 * Draws a list of test components as one card: components judged near their reference range come
 * first as graphable rows, then the rest as plain rows, with dividers between rows. The component
 * list is the section's detail, and the section is visible only when that list is non-empty.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestComponent;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemGraphableComponent;
import epic.mychart.android.library.testresults.views.TestResultDetailItemPlainComponent;

import java.util.ArrayList;

public class ComponentsSection extends DetailSection
{
    public ComponentsSection(ArrayList<TestComponent> components, TestResultSectionListener listener){
        super(components, listener);
    }

    @Override
    public String getTitle(Context context)
    {
        return context.getString(R.string.wp_testdetail_results_row_title);
    }

    @Override
    public boolean isVisible()
    {
        return ((ArrayList<TestComponent>)detail).size() > 0;
    }

    @Override
    public boolean showsHeader() { return true; }

    @Override
    public View createContent(Context context)
    {
        // Separate components that are near a range from ones that are farther away
        ArrayList<TestComponent> componentsInRange = new ArrayList<>();
        ArrayList<TestComponent> componentsOutOfRange = new ArrayList<>();
        for(TestComponent component: (ArrayList<TestComponent>)detail)
        {
            // Each group keeps the input order, and the two groups are never interleaved.
            if(isNearReferenceRange(component))
            {
                componentsInRange.add(component);
            }
            else
            {
                componentsOutOfRange.add(component);
            }
        }

        LinearLayout container = createContainer(context);


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Counts graphable rows so that only the last one shows the accessibility disclaimer; with
        // no graphable rows, no disclaimer is shown.
        int i = 0;
        for(TestComponent component: componentsInRange)
        {
            i++;
            TestResultDetailItemGraphableComponent graphable = new TestResultDetailItemGraphableComponent(context);
            graphable.bind(component);

            if (i == componentsInRange.size())
            {
                graphable.showAccessibilityDisclaimer();
            }

            container.addView(graphable, layoutParams);
        }
        for(TestComponent component: componentsOutOfRange)
        {
            TestResultDetailItemPlainComponent plain = new TestResultDetailItemPlainComponent(context);
            plain.bind(component);

            container.addView(plain, layoutParams);
        }

        // The card has square corners and compatibility padding, and wraps the whole row
        // container.
        CardView cardView = new CardView(context);
        cardView.setRadius(0);
        cardView.setUseCompatPadding(true);
        cardView.setPreventCornerOverlap(true);
        cardView.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return cardView;
    }

    /**
     * Returns false when value, high or low is NaN, or when high is not above low. A value inside
     * the range always counts as near, since its distance is set to twice the width and the limit
     * is four widths. A value outside counts as near when its gap to the nearer bound, plus a
     * quarter of the width, is at most four widths. Example: low 10, high 20, width 10: 25 gives 5
     * + 2.5 = 7.5, which is near; 60 gives 40 + 2.5 = 42.5 > 40, which is not.
     */
    private boolean isNearReferenceRange(TestComponent component)
    {
        if(Double.isNaN(component.getNumericValue()) || Double.isNaN(component.getNumericHigh()) || Double.isNaN(component.getNumericLow()))
        {
            // Can't do comparisons
            return false;
        }
        else
        {
            double componentDiff = component.getNumericHigh() - component.getNumericLow();
            if(componentDiff <= 0)
            {
                // No reasonable scale, div by 0
                return false;
            }
            else
            {
                double distToRange;

                double halfRange = componentDiff * .25; // Quarter of the range
                double wholeRange = componentDiff * 2;
                if(component.getNumericValue() > component.getNumericHigh())
                {
                    distToRange = (component.getNumericValue() - component.getNumericHigh()) + halfRange; // distance above the range, need to add previous range to value displayed on scale
                }
                else if(component.getNumericValue() < component.getNumericLow())
                {
                    distToRange = (component.getNumericLow() - component.getNumericValue()) + halfRange;
                }
                else
                {
                    distToRange = wholeRange;
                }

                return distToRange <= wholeRange * 2;
            }
        }
    }
}
