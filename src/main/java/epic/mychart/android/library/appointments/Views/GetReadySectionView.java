/*
 * Lists the Get Ready items of a GetReadyViewModel under an optional section header. setViewModel
 * drops earlier bindings, binds the header model and binds the item list. A full list change
 * rebuilds the container, while deletes, inserts and replacements edit only the affected indices.
 * Each item view is built by reflection from its GetReadyItemType and wrapped with a separator.
 * Items without a view model are still added but hidden, which keeps container child i matched to
 * list index i for the index-based edits.
 */
package epic.mychart.android.library.appointments.Views;

import android.annotation.SuppressLint;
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
import epic.mychart.android.library.appointments.ViewModels.GetReadyItemType;
import epic.mychart.android.library.appointments.ViewModels.GetReadyViewModel;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.shared.Views.SectionHeaderView;

import java.util.List;

/**
 * This view is designed to accept instances of {@link epic.mychart.android.library.appointments.ViewModels.GetReadyViewModel}.
 * The optional section title is shown in the section header view.
 */
public class GetReadySectionView extends LinearLayout implements SectionViewModelReceiver {

    private SectionHeaderView sectionHeader;
    /**
     * Holds one ItemWithSeparatorView per list entry, in list order.
     */
    private LinearLayout itemContainer;

    @Keep
    public GetReadySectionView(Context context) {
        super(context);
        initViews();
    }

    public GetReadySectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GetReadySectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflated into this view, so the layout's children become direct children here.
        inflate(getContext(), R.layout.wp_get_ready_section_view, this);
        sectionHeader = findViewById(R.id.wp_section_header_view);
        itemContainer = findViewById(R.id.wp_detail_view_container);
    }

    public static SectionHeaderView getSectionHeader(GetReadySectionView s) {
        return s.sectionHeader;
    }

    private OfferViewModelReceiver instantiateItemView(GetReadyItemType type) {

        // The item type decides which view class is built.
        final Class<? extends OfferViewModelReceiver> viewClass = type.getItemViewClass();

        OfferViewModelReceiver itemView;
        try {
            // Needs a constructor taking exactly one Context. A missing constructor, an abstract
            // class or an exception thrown by the constructor all land in the catch below.
            itemView = viewClass.getDeclaredConstructor(Context.class).newInstance(getContext());
        } catch (Exception e) {
            // Thrown as an Error rather than an Exception, so catch blocks for Exception do not
            // stop it.
            throw new Error("GetReadySectionView - classes that implement IGetReadyItemView must extend from View and "
                    + "they must include the constructor that accepts a single Context parameter. This is needed for "
                    + "abstract instantiation via reflection.");
        }
        return itemView;
    }

    public static LinearLayout getItemContainer(GetReadySectionView d) { return d.itemContainer; }

    public static OfferViewModelReceiver createItemView(GetReadySectionView s, GetReadyItemType type) {
        return s.instantiateItemView(type);
    }

    @Override
    public void setViewModel(@NonNull AppointmentCellViewModel vm) {
        if (!(vm instanceof GetReadyViewModel)) {
            // Any other model type leaves the current bindings and items in place.
            return;
        }
        final GetReadyViewModel viewModel = (GetReadyViewModel) vm;

        //Because this is a multi-purpose, re-usable view, we want to allow binding each time we get a new view model
        PEBindingManager.removeBindingsFromObserver(this);
        viewModel.stateObservable.bindAndFire(this, new IPEChangeEventListener<GetReadySectionView, SectionHeaderViewModel>() {
            @Override
            public void onChange(GetReadySectionView peSender, SectionHeaderViewModel O, SectionHeaderViewModel N) {
                // A null header model hides the header; otherwise the header is shown and handed
                // the model.
                if (N == null) {
                    getSectionHeader(peSender).setVisibility(GONE);
                } else {
                    getSectionHeader(peSender).setVisibility(VISIBLE);
                    getSectionHeader(peSender).setViewModel(N);
                }

            }
        });

        viewModel.itemState.items.bindAndFire(this, new IPEListEventListener<GetReadySectionView, GetReadyViewModel.GetReadyItemState.GetReadyItemEntry>() {

            @Override
            public void onChange(GetReadySectionView peSender, List<GetReadyViewModel.GetReadyItemState.GetReadyItemEntry> O,
                                 List<GetReadyViewModel.GetReadyItemState.GetReadyItemEntry> N) {
                //Clear out the old views
                getItemContainer(peSender).removeAllViews();

                //Instantiate and set up each new view
                for (GetReadyViewModel.GetReadyItemState.GetReadyItemEntry entry: N) {
                    // Each entry gets a new view; nothing is reused across rebuilds.
                    final OfferViewModelReceiver itemView = createItemView(peSender, entry.itemType);
                    final ItemWithSeparatorView viewWithSeparator = new ItemWithSeparatorView(peSender.getContext(), itemView);
                    // An entry without a view model still gets a hidden wrapper, so the container
                    // stays index-aligned with the list.
                    if (entry.viewModel == null) {
                        viewWithSeparator.setVisibility(View.GONE);
                    }
                    else {
                        itemView.setViewModel(entry.viewModel);
                    }
                    //Specify match parent because this method wants layout params
                    getItemContainer(peSender).addView(viewWithSeparator, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }

            @Override
            public void onDelete(GetReadySectionView peSender,
                                 List<GetReadyViewModel.GetReadyItemState.GetReadyItemEntry> O,
                                 List<GetReadyViewModel.GetReadyItemState.GetReadyItemEntry> N,
                                 PEIndexRange range) {

                //Walk the list backwards and remove those indices
                //We're always just removing the view at the index - not the views after the removed one
                for (int i = (range.getUpperBoundExclusive() - 1); i >= range.getLowerBound(); --i) {
                    // Walking downwards keeps the lower indices valid. Example: range [2,5)
                    // removes the views at 4, 3 and 2, whereas going upwards would shift later
                    // views into the freed slots and remove the wrong ones.
                    getItemContainer(peSender).removeViewAt(i);
                }
            }

            @Override
            public void onInsert(GetReadySectionView peSender,
                                 List<GetReadyViewModel.GetReadyItemState.GetReadyItemEntry> O,
                                 List<GetReadyViewModel.GetReadyItemState.GetReadyItemEntry> N,
                                 PEIndexRange range) {
                // Ascending order places each new view right after the previous one. Example:
                // range [1,3) inserts at 1 and then at 2, pushing the old view at index 1 to index
                // 3.
                for (int i = range.getLowerBound(); i < range.getUpperBoundExclusive(); ++i) {
                    final GetReadyViewModel.GetReadyItemState.GetReadyItemEntry entry = N.get(i);

                    final OfferViewModelReceiver itemView = createItemView(peSender, entry.itemType);
                    final ItemWithSeparatorView viewWithSeparator = new ItemWithSeparatorView(peSender.getContext(), itemView);
                    if (entry.viewModel == null) {
                        viewWithSeparator.setVisibility(View.GONE);
                    }
                    else {
                        itemView.setViewModel(entry.viewModel);
                    }



                    // The insert index i equals the entry's index in N, because the entries before
                    // it are already in the container.
                    getItemContainer(peSender).addView(viewWithSeparator, i, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    ));
                }
            }

            @Override
            public void onReplace(GetReadySectionView peSender,
                                  List<GetReadyViewModel.GetReadyItemState.GetReadyItemEntry> O,
                                  List<GetReadyViewModel.GetReadyItemState.GetReadyItemEntry> N,
                                  PEIndexRange O_R, PEIndexRange N_R) {

                //We have to remove the range in O_R before we can add the views in N_R
                for (int i = (O_R.getUpperBoundExclusive() - 1); i >= O_R.getLowerBound(); --i) {
                    // The old views are removed first, highest index first, so the N_R indices
                    // refer to the container after removal.
                    getItemContainer(peSender).removeViewAt(i);
                }

                //Now we add the views in N_R
                for (int itemIndex = N_R.getLowerBound(); itemIndex < N_R.getUpperBoundExclusive(); ++itemIndex) {
                    // Each view is built exactly as in onInsert but positioned by N_R.
                    final GetReadyViewModel.GetReadyItemState.GetReadyItemEntry entry = N.get(itemIndex);

                    final OfferViewModelReceiver itemView = createItemView(peSender, entry.itemType);
                    final ItemWithSeparatorView viewWithSeparator = new ItemWithSeparatorView(peSender.getContext(), itemView);
                    if (entry.viewModel == null) {
                        viewWithSeparator.setVisibility(View.GONE);
                    }
                    else {
                        itemView.setViewModel(entry.viewModel);
                    }

                    getItemContainer(peSender).addView(viewWithSeparator, itemIndex, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    ));
                }
            }
        });
    }

    /**
     * Wraps a OfferViewModelReceiver with a separator for placing it inline with other item views. If the item
     * passed to this constructor is not a view, this will just render the separator.
     */
    public static class ItemWithSeparatorView extends LinearLayout {

        private View separator;
        public ItemWithSeparatorView(Context context, OfferViewModelReceiver itemView) {
            super(context);

            setOrientation(VERTICAL);

            // A receiver that is not a View is replaced by an empty View, so only the separator
            // shows.
            final View itemAsView = itemView instanceof View ? (View)itemView : new View(context);
            // Inflated without a root, which the lint check warns about; the layout params are
            // supplied in addView below.
            @SuppressLint("InflateParams")
            final View separator = inflate(context, R.layout.wp_thin_separator, null);

            this.separator = separator;
            addView(itemAsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // The separator height comes from the separator dimension, rounded to whole pixels.
            addView(separator, new LayoutParams(LayoutParams.MATCH_PARENT,
                    Math.round(getResources().getDimension(R.dimen.wp_separator_height))));
        }
    }
}
