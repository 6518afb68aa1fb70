/*
 * Loads the patient's allergies and shows them as reconciled, added and removed sections, each a
 * header followed by its items. loadItems stores the service result in the base class and then
 * shows content, or shows the error state on failure. createAdapter builds the list from the base
 * class's three item lists.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.utilities.ViewUtil;

import java.util.List;

public class AllergyListFragment extends BaseHealthSummaryFragment<Allergy> {
    @Override
    public int getEmptyMessageId() {
        return R.string.wp_allergies_empty;
    }

    @Override
    public void loadItems() {
        HealthSummaryService.loadAllergies(new HealthSummaryService.AllergiesCallback() {
            @Override
            public void onSuccess(List items, List organizations, boolean userVisible) {
                // setItems runs before sortItemsByStatus so the sort sees the new list.
                // showContent comes last, after items, visibility, organizations and item class
                // are all set.
                setItems(items);
                sortItemsByStatus();
                setUserVisible(userVisible);
                setOrganizations(organizations);
                setItemClass(Allergy.class);
                showContent();
            }

            @Override
            public void onError(ServiceResponse response) {
                View rootView = getView();

                // The fragment's view may be gone by the time the callback arrives, so the error
                // state is shown only if it still exists.
                if (rootView != null) {
                    ViewUtil.showErrorState(rootView);
                }
            }
        });
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        Context context = getContext();
        // Each header is given whether its own section's list is empty.
        HeaderAdapter reconciledHeader = new HeaderAdapter(context, R.string.wp_allergies_header_reconciled, unchangedItems.isEmpty());
        AllergyItemAdapter reconciledItem = new AllergyItemAdapter(context, unchangedItems);
        HeaderAdapter addedHeader = new HeaderAdapter(context, R.string.wp_allergies_header_added, addedItems.isEmpty());
        AllergyItemAdapter addedItem = new AllergyItemAdapter(context, addedItems);
        HeaderAdapter removedHeader = new HeaderAdapter(context, R.string.wp_allergies_header_removed, removedItems.isEmpty());
        AllergyItemAdapter removedItem = new AllergyItemAdapter(context, removedItems);
        // ConcatAdapter shows the six adapters in this order, so every header sits directly above
        // its own items.
        return new ConcatAdapter(reconciledHeader, reconciledItem, addedHeader, addedItem, removedHeader, removedItem);
    }
}
