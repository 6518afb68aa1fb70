/*
 * Supplies a sticky-header RecyclerView adapter for an appointment list, built from sections whose
 * rows come from observable lists. Each section maps a row object to an item-type integer;
 * onCreateViewHolder turns that integer back into a type and creates its view by reflection, and
 * the section's bindItem hands the row object to that view as its view model. AppointmentSection
 * reads its rows and header from a section view model given to attach, and shows no header until
 * attach has run. FooterSection holds a single spacer row whose index value can be changed after
 * construction.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;

import epic.mychart.android.library.appointments.ViewModels.AppointmentBannerListener;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListItemType;
import epic.mychart.android.library.appointments.ViewModels.AppointmentSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.ItemViewModelHolder;
import epic.mychart.android.library.appointments.ViewModels.PastAppointmentsViewModel;
import epic.mychart.android.library.appointments.ViewModels.VisitViewModelMarker;
import epic.mychart.android.library.appointments.Views.DetailViewModelReceiver;
import epic.mychart.android.library.customadapters.StickyHeaderSectionAdapter.StickyHeaderAdapter2;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.shared.Views.SectionHeaderView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class AppointmentListAdapter extends StickyHeaderAdapter2 {

    @Override
    public void bindStickyView(int position, View view) {
        // The sticky view comes from createStickyView as a SectionHeaderView; this only shows
        // organization info and sets no view model on it.
        if (view instanceof SectionHeaderView) {
            ((SectionHeaderView)view).showOrganizationInfo();
        }
    }

    @Override
    public View createStickyView(Context context) {
        return new SectionHeaderView(context);
    }


    public AppointmentListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeInt) {
        // The integer is produced by getRowViewType or getHeaderType as an AppointmentListItemType
        // intValue; for an unknown integer get returns null, and a blank View is still returned so
        // RecyclerView receives a holder.
        AppointmentListItemType type = AppointmentListItemType.get(typeInt);
        if (type == null) {
            android.util.Log.e("MyChartError", "AppointmentListAdapter - invalid view type");
            return new ItemViewHolder(new View(parent.getContext()));
        }

        Class<? extends DetailViewModelReceiver> viewClass = type.getViewClass();
        try {
            // The view class needs a constructor taking only a Context and must extend View;
            // otherwise getDeclaredConstructor or the cast below throws, and the catch returns a
            // blank placeholder view.
            Constructor<? extends DetailViewModelReceiver> constructor = viewClass.getDeclaredConstructor(Context.class);
            View view = (View) constructor.newInstance(parent.getContext());
            // Rows fill the list's width and wrap their content's height.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ItemViewHolder(view);
        } catch(Exception e) {
            android.util.Log.e("MyChartError", "AppointmentListAdapter - classes that implement IAppointmentListItemView must extend from View and they must include the constructor that accepts a single Context parameter. This is needed for abstract instantiation via reflection.");
            return new ItemViewHolder(new View(parent.getContext()));
        }
    }

    /**
     * A plain holder: sections bind through its itemView, not through fields.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemSection extends AppointmentSection {
        @Override
        public void bindItem(RecyclerView.ViewHolder vh, int position, AppointmentBannerListener object) {
            super.bindItem(vh, position, object);
            // After the normal binding, a visit row at any position except 0 makes a
            // past-appointments view model call notifyEmptyPlaceholder; rows at position 0 and
            // non-visit rows skip this.
            if (object instanceof VisitViewModelMarker && position != 0) {
                AppointmentSectionViewModel vm = viewModel;
                if (vm instanceof PastAppointmentsViewModel) {
                    ((PastAppointmentsViewModel)vm).notifyEmptyPlaceholder();
                }
            }
        }
    }

    public static class AppointmentSection extends ObservableSection<AppointmentBannerListener> {
        /**
         * Set only by attach; while it is null, hasHeader returns false and bindHeader does
         * nothing.
         */
        protected AppointmentSectionViewModel viewModel;

        public AppointmentSection() {
            // Starts on an empty list; attach later swaps in the view model's items through
            // bindObservable.
            this(new PEListObservable<>(new ArrayList<>()));
        }

        public AppointmentSection(PEListObservable<AppointmentBannerListener> observable) {
            super(observable);
        }

        @Override
        public int getRowViewType(int position, AppointmentBannerListener object) {
            AppointmentListItemType type = AppointmentListItemType.typeForItemViewModel(object);
            if (type == null) {
                // Throws an Error rather than falling back, so a row object with no mapped item
                // type fails as soon as it is laid out.
                throw new Error("Unexpected AppointmentListItemViewModel type in getRowViewType in AppointmentListAdapterSection");
            }
            return type.intValue();
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder vh, int position, AppointmentBannerListener object) {
            View view = vh.itemView;
            // The blank placeholder from a failed onCreateViewHolder is not a
            // DetailViewModelReceiver, so it only produces a log entry here.
            if (view instanceof DetailViewModelReceiver) {
                ((DetailViewModelReceiver) view).setViewModel(object);
            } else {
                android.util.Log.e("MyChartError", "AppointmentListAdapter - invalid view holder item view");
            }
        }

        public void attach(final AppointmentSectionViewModel apptSectionViewModel) {
            viewModel = apptSectionViewModel;
            bindObservable(apptSectionViewModel.items);
            // Any header change calls notifyChanged on this section so the header is bound again;
            // the listener receives the section as owner instead of capturing it.
            apptSectionViewModel.header.bind(this, new IPEChangeEventListener<AppointmentSection, SectionHeaderViewModel>(){
                @Override
                public void onChange(AppointmentSection owner, SectionHeaderViewModel oldValue, SectionHeaderViewModel newValue) {
                    owner.notifyChanged();
                }
            });
        }

        @Override
        public int getHeaderType() {
            return AppointmentListItemType.SECTION_HEADER.intValue();
        }

        @Override
        public void bindHeader(RecyclerView.ViewHolder vh) {
            View view = vh.itemView;
            if (!(view instanceof SectionHeaderView)) {
                return;
            }
            bindHeader((SectionHeaderView)view);
        }

        @Override
        public void bindHeader(View view) {
            if (!(view instanceof SectionHeaderView)) {
                return;
            }
            bindHeader((SectionHeaderView)view);
        }

        private void bindHeader(SectionHeaderView view) {
            if (viewModel == null) {
                return;
            }
            // A null header value leaves the view as it was, since setViewModel is skipped.
            SectionHeaderViewModel sectionHeaderViewModel = viewModel.header.getValue();
            if (sectionHeaderViewModel == null) {
                return;
            }
            view.setViewModel(sectionHeaderViewModel);
        }

        @Override
        public boolean hasHeader() {
            if (viewModel == null) {
                return false;
            }
            // Both checks must pass, so a section with no visible items shows no header even when
            // its view model has one.
            return viewModel.hasVisibleItems() && viewModel.hasHeader();
        }
    }

    public static class FooterSection extends ObservableSection<AppointmentBannerListener> {
        /**
         * The footer's single row; the 0 passed here is replaced by the constructor's index
         * straight away.
         */
        private final ItemViewModelHolder viewModel = new ItemViewModelHolder(0);

        public FooterSection(int index) {
            // The superclass needs an observable up front; the empty one is replaced below by a
            // one-item list holding viewModel.
            super(new PEListObservable<>(new ArrayList<>()));
            viewModel.valueObservable.setValue(index);

            bindObservable(new PEListObservable<>(new ArrayList<AppointmentBannerListener>(){{
                add(viewModel);
            }}));
        }

        public void setIndex(int index) {
            // Changes only the value inside the existing row object; the row list keeps its single
            // item.
            viewModel.valueObservable.setValue(index);
        }

        @Override
        public int getRowViewType(int position, AppointmentBannerListener object) {
            // Every footer row uses the spacer type, whatever its position.
            return AppointmentListItemType.FOOTER_SPACER.intValue();
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, int viewType, AppointmentBannerListener object) {
            View view = holder.itemView;
            if (view instanceof DetailViewModelReceiver) {
                ((DetailViewModelReceiver) view).setViewModel(object);
            }
        }

        @Override
        public boolean hasHeader() {
            // The footer never shows a header, so it adds only its spacer row.
            return false;
        }
    }
}
