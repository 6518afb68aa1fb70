/*
 * Displays a section of while-you-wait items: a header bound to the model's header view model, and
 * a container holding one ItemContainerView per slot in the model's item list. Each slot names an
 * item type whose view class is built by reflection, wrapped with a trailing separator, and given
 * the slot's view model. Slots without a view model still get a hidden container. The list
 * listener keeps the container's children in step with the list, rebuilding it entirely on a
 * change and editing only the affected index ranges on insert, replace and delete.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.PEIndexRange;
import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.IPEListEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentCellViewModel;
import epic.mychart.android.library.appointments.ViewModels.FeaturesUpdatable;
import epic.mychart.android.library.appointments.ViewModels.WhileYouWaitItemType;
import epic.mychart.android.library.appointments.ViewModels.WhileYouWaitViewModel;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.shared.Views.SectionHeaderView;

import java.util.List;

public class WhileYouWaitSectionView extends LinearLayout implements SectionViewModelReceiver{

    private SectionHeaderView headerView;
    private LinearLayout detailContainer;

    @Keep
    public WhileYouWaitSectionView(Context context){
        super(context);
        initViews();
    }

    public WhileYouWaitSectionView(Context context, @Nullable AttributeSet attrs){
        super(context, attrs);
        initViews();
    }

    public WhileYouWaitSectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        View inflatedView = View.inflate(getContext(), R.layout.wp_while_you_wait_section_view, this);
        headerView = inflatedView.findViewById(R.id.wp_section_header_view);
        detailContainer = inflatedView.findViewById(R.id.wp_detail_view_container);
    }

    private WhileYouWaitItemView createItemView(WhileYouWaitItemType entry) {
        Class<? extends WhileYouWaitItemView> viewClass = entry.getItemViewClass();
        // Any failure here, whether the constructor is missing, the class cannot be instantiated,
        // or the constructor itself throws, is rethrown as an Error, so the item is never skipped
        // silently.
        try {
            return viewClass.getDeclaredConstructor(Context.class).newInstance(getContext());
        }
        catch (Exception e) {
            // If this fails, then you didn't put the constructor with a single Context in your concrete implementation.
            throw new Error("WhileYouWaitSectionView - classes that implement IWhileYouWaitItemView must extend from View and they must include the constructor that accepts a single Context parameter. This is needed for abstract instantiation via reflection.");
        }
    }

    @Override
    public void setViewModel(@NonNull AppointmentCellViewModel viewModel) {
        // Only a WhileYouWaitViewModel is handled; any other model returns early and leaves the
        // current bindings and child views as they were.
        if (!(viewModel instanceof WhileYouWaitViewModel)) {
            return;
        }

        final WhileYouWaitViewModel model = (WhileYouWaitViewModel)viewModel;
        // Runs before both bindings below, so each setViewModel call starts with only the bindings
        // it makes itself.
        PEBindingManager.removeBindingsFromObserver(this);

        model.whileYouWaitItems.bindAndFire(this, new IPEChangeEventListener<WhileYouWaitSectionView, SectionHeaderViewModel>() {
            @Override
            public void onChange(WhileYouWaitSectionView source, SectionHeaderViewModel oldValue, SectionHeaderViewModel newValue) {
                // A null header view model hides the header; a later non-null value shows it
                // again.
                if (newValue == null) {
                    headerView.setVisibility(GONE);
                    return;
                }

                headerView.setVisibility(VISIBLE);
                headerView.setViewModel(newValue);
            }
        });

        model.manager.items.bindAndFire(this, new IPEListEventListener<WhileYouWaitSectionView, WhileYouWaitViewModel.WhileYouWaitManager.WhileYouWaitSlot>() {
            @Override
            public void onChange(WhileYouWaitSectionView source, List<WhileYouWaitViewModel.WhileYouWaitManager.WhileYouWaitSlot> oldValues, List<WhileYouWaitViewModel.WhileYouWaitManager.WhileYouWaitSlot> newValues) {
                // A full change discards every child and rebuilds one container per slot in list
                // order, so child index i matches slot i afterwards.
                detailContainer.removeAllViews();
                for(WhileYouWaitViewModel.WhileYouWaitManager.WhileYouWaitSlot entry: newValues){
                    WhileYouWaitItemView itemContainer = createItemView(entry.type);
                    ItemContainerView containerView = new ItemContainerView(source.getContext(), itemContainer);

                    FeaturesUpdatable viewModel = entry.viewModel;
                    // A slot without a view model still gets a container, only hidden, so the
                    // container's child count stays equal to the list size and the index-based
                    // edits below stay aligned.
                    if (viewModel == null) {
                        containerView.setVisibility(GONE);
                    }
                    else {
                        itemContainer.setViewModel(viewModel);
                    }

                    detailContainer.addView(containerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
            @Override
            public void onInsert(WhileYouWaitSectionView source, List<WhileYouWaitViewModel.WhileYouWaitManager.WhileYouWaitSlot> oldValues, List<WhileYouWaitViewModel.WhileYouWaitManager.WhileYouWaitSlot> newValues, PEIndexRange indexRange) {
                // Inserts each new slot at its own list index, lowest first. For a range of 1 to 3
                // exclusive, views go in at 1 and then 2, pushing the old children from index 1
                // onward back by two.
                for (int i = indexRange.getLowerBound(); i < indexRange.getUpperBoundExclusive(); ++i) {
                    WhileYouWaitViewModel.WhileYouWaitManager.WhileYouWaitSlot entry = newValues.get(i);
                    WhileYouWaitItemView itemView = createItemView(entry.type);
                    ItemContainerView containerView = new ItemContainerView(source.getContext(), itemView);

                    FeaturesUpdatable viewModel = entry.viewModel;
                    if (viewModel == null) {
                        containerView.setVisibility(GONE);
                    }
                    else {
                        itemView.setViewModel(viewModel);
                    }

                    detailContainer.addView(containerView, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }

            @Override
            public void onReplace(WhileYouWaitSectionView source, List<WhileYouWaitViewModel.WhileYouWaitManager.WhileYouWaitSlot> oldValues, List<WhileYouWaitViewModel.WhileYouWaitManager.WhileYouWaitSlot> newValues, PEIndexRange oldIndexRange, PEIndexRange newIndexRange) {
                // Old children are removed from the highest index down, so removing one never
                // shifts those still to be removed. For an old range of 2 to 4 exclusive, index 3
                // goes first, then 2.
                for (int i = oldIndexRange.getUpperBoundExclusive() - 1; i >= oldIndexRange.getLowerBound(); --i) {
                    detailContainer.removeViewAt(i);
                }

                // New slots are then built as in onInsert and placed at their newValues indexes,
                // after the old ones are gone.
                for (int i = newIndexRange.getLowerBound(); i < newIndexRange.getUpperBoundExclusive(); ++i) {
                    WhileYouWaitViewModel.WhileYouWaitManager.WhileYouWaitSlot entry = newValues.get(i);
                    WhileYouWaitItemView itemView = createItemView(entry.type);
                    ItemContainerView containerView = new ItemContainerView(source.getContext(), itemView);

                    FeaturesUpdatable viewModel = entry.viewModel;
                    if (viewModel == null) {
                        containerView.setVisibility(GONE);
                    }
                    else {
                        itemView.setViewModel(viewModel);
                    }

                    detailContainer.addView(containerView, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                }
            }

            @Override
            public void onDelete(WhileYouWaitSectionView source, List<WhileYouWaitViewModel.WhileYouWaitManager.WhileYouWaitSlot> oldValues, List<WhileYouWaitViewModel.WhileYouWaitManager.WhileYouWaitSlot> newValues, PEIndexRange indexRange) {
                // Removes from the top of the range downward for the same reason as in onReplace;
                // no views are built here, only existing children are dropped.
                for (int i = indexRange.getUpperBoundExclusive() - 1; i >= indexRange.getLowerBound(); --i) {
                    detailContainer.removeViewAt(i);
                }
            }
        });
    }

    /**
     * Wraps one item view with a thin separator beneath it, stacked vertically, so each slot
     * occupies a single child of the detail container.
     */
    public static class ItemContainerView extends LinearLayout {
        private View separatorView;
        public ItemContainerView(Context context, WhileYouWaitItemView itemView) {
            super(context);
            setOrientation(VERTICAL);

            // Falls back to an empty view when the item view is not a View.
            View dynamicView = new View(context);
            if (itemView instanceof View) {
                dynamicView = (View)itemView;
            }

            this.separatorView = View.inflate(context, R.layout.wp_thin_separator, null);

            this.addView(dynamicView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The separator's height is the separator dimension in pixels rounded to a whole
            // number; for example, 1.5 rounds to 2.
            this.addView(this.separatorView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(getResources().getDimension(R.dimen.wp_separator_height))));
        }
    }
}
