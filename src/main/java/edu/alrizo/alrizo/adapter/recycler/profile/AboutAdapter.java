/*
 * Builds the About screen list from AboutCell objects: plain text items with a badge, two-line
 * title and value rows, and section headers. getItemViewType maps each cell type to one of three
 * view types, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * sets text, fonts, icons, margins and divider flags on the holder. getItemViewType,
 * onCreateViewHolder and onBindViewHolder each throw IllegalArgumentException for a type they do
 * not handle, so every cell must be ITEM, DOUBLE_STRING or HEADER. Taps on text items are sent
 * through onItemTap to the adapter's ItemClickListener.
 */
package edu.alrizo.alrizo.adapter.recycler.profile;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.alrizo.patient.R;

import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.model.cell.profile.AboutCell;
import edu.alrizo.alrizo.utility.Screen;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AboutAdapter extends RecyclerViewAdapter<AboutCell>
{
    public static final int VIEW_TYPE_HEADER_PLACEHOLDER = 0;
    public static final int VIEW_TYPE_TEXT_PLACEHOLDER = 1;
    public static final int VIEW_TYPE_ITEM = 2;
    public static final int VIEW_TYPE_DOUBLE_STRING = 3;
    public static final int VIEW_TYPE_HEADER = 4;

    public AboutAdapter(Context context, List<AboutCell> items, ItemClickListener<?> itemClickListener)
    {
        super(context, items, itemClickListener);
    }

    @Override
    public int getItemViewType(int position)
    {
        // The mapping is one to one: ITEM gives 2, DOUBLE_STRING gives 3 and HEADER gives 4, and
        // any other cell type throws.
        switch(getItem(position).getCellType())
        {
            case ITEM: return VIEW_TYPE_ITEM;
            case DOUBLE_STRING: return VIEW_TYPE_DOUBLE_STRING;
            case HEADER: return VIEW_TYPE_HEADER;
            default: throw new IllegalArgumentException("Invalid type of item $position");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        AboutCell cell = getItem(position);

        // The holder's own view type is read here, which is the type it was created with for this
        // position by onCreateViewHolder.
        int type = holder.getItemViewType();
        // The (int) cast truncates the value pxFromDp returns; a result of 27.5, for example,
        // becomes a 27 px top and bottom margin.
        int bottomPadding = (int) Screen.pxFromDp(getContext(),10);
        switch (type)
        {
            case VIEW_TYPE_ITEM:
                TextItemViewHolder item = (TextItemViewHolder) holder;
                item.getTitle().setText(cell.getTitle());

                // SRC_ATOP keeps the badge image's alpha shape and paints it in the primary color,
                // so the icon outline stays the same.
                TextItemViewHolder.getBadge(item).setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);

                Typeface pBoldTypeface = ResourcesCompat.getFont(getContext(), R.font.mayo_clinic_sans_bold);
                item.getTitle().setTypeface(pBoldTypeface);
                // The lambda captures the position passed to this bind call, and that value is
                // what the listener receives on tap.
                item.setOnClickListener(v -> onItemTap(cell, position, v));

                // Both branches set the end drawable and its padding, so a recycled holder that
                // once showed the external-link icon loses it when rebound to a plain item.
                if (cell.shouldShowExternalLinkIcon())
                {
                    Drawable externalLinkIcon = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_alrizo_universal_general_icon_external_link, getContext().getTheme());
                    item.getTitle().setCompoundDrawablesWithIntrinsicBounds(null, null, externalLinkIcon, null);
                    item.getTitle().setCompoundDrawablePadding((int) Screen.pxFromDp(getContext(), 5));
                } else
                {
                    item.getTitle().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    item.getTitle().setCompoundDrawablePadding((int) Screen.pxFromDp(getContext(), 0));
                }

                // The cast assumes the parent gives its children MarginLayoutParams; the left and
                // right margins are kept, and top and bottom are both set to the 10 dp value.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, bottomPadding, layoutParams.rightMargin, bottomPadding);

                break;
            case VIEW_TYPE_DOUBLE_STRING:
                AboutDoubleStringViewHolder aboutHolder = (AboutDoubleStringViewHolder) holder;
                aboutHolder.getTitle().setText(cell.getTitle());
                aboutHolder.getSecondaryTextView().setText(cell.getTitleTwo());
                // The flag is only stored on the holder; nothing in this adapter reads it back
                // through shouldShowDivider.
                aboutHolder.setShowDivider(cell.shouldShowDivider());

                Typeface typeface;

                // One typeface is chosen per cell and applied to both lines, so the title and
                // value are always both bold or both regular.
                if (cell.isBold())
                {
                    typeface = ResourcesCompat.getFont(getContext(), R.font.mayo_clinic_serif_display_bold);
                }
                else
                {
                    typeface = ResourcesCompat.getFont(getContext(), R.font.mayo_clinic_serif_display_regular);
                }

                aboutHolder.getTitle().setTypeface(typeface);
                aboutHolder.getSecondaryTextView().setTypeface(typeface);

                // The accessibility description is only replaced when it is non-empty; otherwise
                // it is cleared so the secondary text is read as shown.
                if(cell.getContentDescription() != null && !cell.getContentDescription().isEmpty() && aboutHolder.getSecondaryTextView() != null)
                {
                    // Replacing the empty string puts a space at every position between
                    // characters, so "123" becomes " 1 2 3 ", spelling out the value character by
                    // character.
                    String contentDescription = cell.getContentDescription().replace("", " ");
                    aboutHolder.getSecondaryTextView().setContentDescription(contentDescription);
                }
                else
                {
                    aboutHolder.getSecondaryTextView().setContentDescription(null);
                }

                // setTextSize with a float alone uses scaled pixels, so the title is 20 sp and
                // grows with the user's font scale.
                aboutHolder.getTitle().setTextSize(20f);

                layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, bottomPadding, layoutParams.rightMargin, bottomPadding);

                break;
            case VIEW_TYPE_HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.getTitle().setText(cell.getTitle());
                // The size is first set to 22 and then replaced only for large-font cells; that
                // second call passes a pixel count from pxFromDp to setTextSize in pixel units.
                headerViewHolder.getTitle().setTextSize(22);
                headerViewHolder.setShowDivider(cell.shouldShowDivider());

                // The bold serif face is set on every bind, so a recycled header never keeps
                // another font.
                Typeface titleBold = ResourcesCompat.getFont(getContext(), R.font.mayo_clinic_serif_display_bold);
                headerViewHolder.getTitle().setTypeface(titleBold);
                if(cell.useLargeFont())
                {
                    headerViewHolder.getTitle().setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.pxFromDp(getContext(), 12));
                }

                break;
            default: throw new IllegalArgumentException();
        }
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType)
        {
            // Each layout is inflated with its parent but not attached, and the holder looks up
            // its child views once at creation.
            case VIEW_TYPE_ITEM:
                itemView = inflater.inflate(R.layout.cell_profile_text_item, parent, false);
                return new TextItemViewHolder(itemView);
            case VIEW_TYPE_DOUBLE_STRING:
                itemView = inflater.inflate(R.layout.cell_profile_action_item_double_string, parent, false);
                return new AboutDoubleStringViewHolder(itemView);
            case VIEW_TYPE_HEADER:
                itemView = inflater.inflate(R.layout.cell_header, parent, false);
                return new HeaderViewHolder(itemView);
            // The first two constants are never passed here by getItemViewType, so only types 2, 3
            // and 4 reach this switch.
            default: throw new IllegalArgumentException("Invalid view type");
        }
    }

    /**
     * The tapped view is not used; the listener receives the cell and the position captured at
     * bind time.
     */
    public final void onItemTap(AboutCell cell, int position, View view)
    {
        getItemClickListener().onClick(cell, position);
    }

    public final void onCellTap(AboutCell cell, int position, View view)
    {
        getItemClickListener().onClick(cell, position);
    }

    /**
     * Holds a single text item cell with a badge indicator.
     */
    public static class TextItemViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Both views are looked up once in the constructor and reused on every bind, so a recycled
         * holder needs no further findViewById calls.
         */
        public final TextView titleText;
        public final ImageView badgeIndicator;

        public TextItemViewHolder(@NonNull View itemView)
        {
            super(itemView);

            titleText = itemView.findViewById(R.id.cell_profile_text_item_text_view);
            badgeIndicator = itemView.findViewById(R.id.cell_profile_text_item_badge_indicator);
        }

        private View getItemView()
        {
            return this.itemView;
        }

        private void setOnClickListener(View.OnClickListener listener)
        {
            // The listener goes on the whole item view through the AppDynamics runtime callback,
            // so any tap on the row fires onItemTap.
            InstrumentationCallbacks.setOnClickListenerCalled(this.itemView, listener);
        }

        private TextView getTitle()
        {
            return titleText;
        }

        /**
         * The static accessors wrap private getters, letting callers that hold only the holder
         * reach its title and badge views.
         */
        public static TextView getTitleView(TextItemViewHolder holder)
        {
            return holder.getTitle();
        }

        public final ImageView getBadgeIndicator()
        {
            return badgeIndicator;
        }

        public static ImageView getBadge(TextItemViewHolder holder)
        {
            return holder.getBadgeIndicator();
        }

        public static void setClickListenerOf(TextItemViewHolder holder, View.OnClickListener listener)
        {
            holder.setOnClickListener(listener);
        }
    }

    public static class AboutDoubleStringViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView titleText;
        public final TextView secondaryText;
        /**
         * The divider flag defaults to true until the adapter binds a cell and copies that cell's
         * setting into it.
         */
        public boolean showDivider = true;

        public AboutDoubleStringViewHolder(@NonNull View itemView)
        {
            super(itemView);
            titleText = itemView.findViewById(R.id.cell_profile_action_item_title_text_one);
            secondaryText = itemView.findViewById(R.id.cell_profile_action_item_text_two);
        }

        private void setOnClickListener(View.OnClickListener listener)
        {
            InstrumentationCallbacks.setOnClickListenerCalled(this.itemView, listener);
        }

        private TextView getTitle()
        {
            return titleText;
        }

        public final TextView getSecondaryTextView()
        {
            return secondaryText;
        }

        public void setShowDivider(boolean showDivider)
        {
            this.showDivider = showDivider;
        }

        public boolean shouldShowDivider()
        {
            return showDivider;
        }

        public static TextView getTitleViewOf(AboutDoubleStringViewHolder holder)
        {
            return holder.getTitle();
        }

        public static TextView getSecondaryViewOf(AboutDoubleStringViewHolder holder)
        {
            return holder.getSecondaryTextView();
        }
    }
}
