/*
 * Draws a horizontal divider drawable beneath RecyclerView rows, on top of the item content.
 * onDrawOver walks the attached children and asks shouldDrawDivider whether each row's view holder
 * type wants a line. It then places the drawable between the insets at each child's bottom edge.
 * One drawable is shared and rebounded for every row.
 */
package edu.alrizo.alrizo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.adapter.recycler.patient.DemographicsAdapter;
import edu.alrizo.alrizo.adapter.recycler.patient.ResultAdapter;
import edu.alrizo.alrizo.adapter.recycler.profile.AboutAdapter;
import edu.alrizo.alrizo.adapter.recycler.search.SearchPhysicianAdapter;

public class RecyclerViewDividerItemDecoration extends RecyclerView.ItemDecoration {

    public final Context context;
    public final Drawable divider;
    /**
     * Extra offset in pixels added inside the parent's left padding; at 0 the line starts at the
     * padding edge.
     */
    public int leftInset = 0;
    public int rightInset = 0;
    public boolean drawLastDivider = true; // by default a divider is also drawn below the last child

    public RecyclerViewDividerItemDecoration(Context context) {
        this.context = context;

        divider = ContextCompat.getDrawable(context, R.drawable.recycler_view_line_divider);
    }

    public RecyclerViewDividerItemDecoration(Context context, int leftPadding, int rightPadding) {
        this.context = context;
        divider = ContextCompat.getDrawable(context, R.drawable.recycler_view_line_divider);

        this.leftInset = leftPadding;
        this.rightInset = rightPadding;
    }

    public RecyclerViewDividerItemDecoration(Context context, Drawable dividerDrawable, int leftPadding, int rightPadding) {
        this.context = context;
        this.divider = dividerDrawable;

        this.leftInset = leftPadding;
        this.rightInset = rightPadding;
    }

    public RecyclerViewDividerItemDecoration(Context context, Drawable dividerDrawable, int leftPadding, int rightPadding, boolean drawLastDivider) {
        this.context = context;
        this.divider = dividerDrawable;

        this.leftInset = leftPadding;
        this.rightInset = rightPadding;

        this.drawLastDivider = drawLastDivider;
    }

    /**
     * Chooses by the holder's runtime type. Header and about double-string holders decide for
     * themselves. A fixed set of header, summary, chart and empty-footer holders never get a line,
     * and any other holder does.
     */
    private boolean shouldDrawDivider(View view, RecyclerView parent) {
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);

        boolean shouldDraw;
        if (viewHolder instanceof RecyclerViewAdapter.HeaderViewHolder) {
            shouldDraw = ((RecyclerViewAdapter.HeaderViewHolder) viewHolder).shouldShowDivider();
        } else if (viewHolder instanceof AboutAdapter.AboutDoubleStringViewHolder) {
            shouldDraw = ((AboutAdapter.AboutDoubleStringViewHolder) viewHolder).shouldShowDivider();
        } else if (viewHolder instanceof RecyclerViewAdapter.EmptyFooterCellViewHolder
                || viewHolder instanceof ResultAdapter.ResultSummaryViewHolder
                || viewHolder instanceof ResultAdapter.ResultValuesChartViewHolder
                || viewHolder instanceof DemographicsAdapter.DemographicsHeaderViewHolder
                || viewHolder instanceof SearchPhysicianAdapter.SearchHeaderViewHolder
                || viewHolder instanceof SearchPhysicianAdapter.SearchListHeaderViewHolder) {
            shouldDraw = false;
        } else {
            shouldDraw = true;
        }

        return shouldDraw;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft() + leftInset;
        // Example: width 1080, right padding 16 and rightInset 32 give right = 1032.
        int right = parent.getWidth() - parent.getPaddingRight() - rightInset;

        int childCount = parent.getChildCount();

        // Dropping the last index skips the child at the highest attached index, the last laid-out
        // row, which is not necessarily the adapter's last item. With zero children the count
        // becomes -1 and the loop does not run.
        if (!drawLastDivider) {
            childCount -= 1;
        }

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            if (shouldDrawDivider(child, parent)) {
                // The cast relies on RecyclerView.LayoutParams extending MarginLayoutParams, which
                // makes the bottom margin available.
                ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The line starts just below the child's margin. Bottom 200 with margin 8 gives
                // top 208, and a 2 px drawable then gives bottom 210.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                // Bounds are reset for every row because the same drawable instance draws each
                // line.
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
