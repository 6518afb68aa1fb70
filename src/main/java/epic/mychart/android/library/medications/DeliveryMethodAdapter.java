/*
 * Renders the delivery-method choices for a prescription refill. createViewHolder looks up each
 * row's container, name and address views, and bindViewHolder fills them per item. A row is hidden
 * when its type has no display name. The shared comment text is shown under every non-pickup row,
 * and the row at selectedPosition is checked.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customadapters.InflatingArrayAdapter;

import java.util.List;

/**
 * An ArrayAdapter that lists the different options that a user has for delivering their prescription refill
 */

public class DeliveryMethodAdapter extends InflatingArrayAdapter<DeliveryMethod>
{
    /**
     * The same text is shown under every non-pickup row; it is set only by the constructor.
     */
    private String commentText;
    /**
     * Compared against each bound position; a value such as -1 matches no row, so nothing is
     * checked.
     */
    private int selectedPosition;

    @Override
    public void bindViewHolder(int position, DeliveryMethod item, Object holder, Context context)
    {
        DeliveryMethodViewHolder viewHolder = (DeliveryMethodViewHolder)holder;
        // Any type other than Pickup, Courier or Mail maps to an empty name, which hides the whole
        // row below.
        String deliveryMethodName = MedicationTextUtil.getDeliveryMethodName(getContext(), item.getDeliveryMethodType());
        if(!StringUtils.isNullOrWhiteSpace(deliveryMethodName))
        {
            // Visibility is set explicitly on each bind because a reused holder may have been
            // hidden by an earlier item.
            viewHolder.rowContainer.setVisibility(View.VISIBLE);
            viewHolder.nameText.setText(deliveryMethodName);

            if(item.getDeliveryMethodType() != DeliveryMethod.DeliveryMethodType.Pickup && !(StringUtils.isNullOrWhiteSpace(commentText)))
            {
                viewHolder.addressText.setVisibility(View.VISIBLE);
                viewHolder.addressText.setText(commentText);
            }
            else
            {
                // Covers both Pickup rows and a blank comment, so a recycled row never keeps an
                // earlier address.
                viewHolder.addressText.setVisibility(View.GONE);
            }
        }
        else
        {
            viewHolder.rowContainer.setVisibility(View.GONE);
        }

        ((CheckedTextView)viewHolder.nameText).setChecked((position == selectedPosition));
    }

    @Override
    public Object createViewHolder(View view)
    {
        DeliveryMethodViewHolder holder = new DeliveryMethodViewHolder();
        holder.rowContainer = view.findViewById(R.id.wp_deliverymethod_container);
        holder.nameText = view.findViewById(R.id.wp_deliverymethod_name);
        holder.addressText = view.findViewById(R.id.wp_deliverymethod_address);
        return holder;
    }

    /**
     * Only stores the index; rows show the new check state when they are next bound.
     */
    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
    }

    public DeliveryMethodAdapter(Context context, List<DeliveryMethod> listItems, String commentText, int selectedPosition)
    {
        super(context, R.layout.wp_med_delivery_method_item, listItems);
        this.commentText = commentText;
        this.selectedPosition = selectedPosition;
    }

    public static class DeliveryMethodViewHolder
    {
        View rowContainer;
        TextView nameText;
        TextView addressText;
    }
}
