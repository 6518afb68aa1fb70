/*
 * Shows a book's title, its chapters and their pages as one scrolling list in a dialog, and passes
 * page taps to a host. newInstance stores the patient context (used to find the organization
 * theme) and a completion flag as arguments. onCreateView applies the theme and resolves the host,
 * preferring the parent fragment over the context. onViewCreated then asks the host for the title
 * and top-level topics and flattens them into TocItem rows. Each row knows its view type and how
 * to bind a holder, and TocAdapter creates holders through TocItem.createViewHolder by type 1, 2
 * or 3. Page taps reach the host through a weakly referenced PageSelectListener.
 */
package com.brivitra.patientengagement.education.book;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.enums.ElementType;
import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.brivitra.patientengagement.education.models.EducationElement;
import com.brivitra.patientengagement.education.models.EducationElementList;
import com.brivitra.patientengagement.education.models.EducationTitle;
import com.brivitra.patientengagement.education.views.CaterpillarView;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment for displaying the table of contents for the book.
 */
public class TableOfContentsFragment extends DialogFragment {

    /**
     * Argument bundle keys written by newInstance and read back in onCreate.
     */
    private static final String _patientContextKey = ".education.book.TableOfContentsFragment._patientContext";
    private static final String _showCompletionKey = ".education.book.TableOfContentsFragment._showCompletion";

    private PatientContext patientContext;
    private boolean showCompletion;
    /**
     * Resolved in onCreateView; null when neither the parent fragment nor the context implements
     * TocHost.
     */
    private TocHost host;
    private RecyclerView recyclerView;
    private TocAdapter adapter;
    /**
     * Stays null when there is no patient context, organization or theme, and then every themed
     * color step is skipped.
     */
    private IPETheme theme;

    /**
     * Passing the values as arguments rather than fields lets them be read again in onCreate when
     * the fragment is recreated.
     */
    public static TableOfContentsFragment newInstance(PatientContext patientContext, boolean showCompletion) {
        TableOfContentsFragment fragment = new TableOfContentsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(_patientContextKey, patientContext);
        bundle.putBoolean(_showCompletionKey, showCompletion);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Protocol to be implemented by an object which wishes to display a table of contents.
     */
    public interface TocHost {
        /**
         * Callback to get the top-level book to be displayed.
         * @return An EducationTitle which contains the top-level book.
         */
        EducationTitle getTitle();

        /**
         * Callback to get the list of top-level chapters.
         * @return An EducationElementList containing the list of chapters.
         */
        EducationElementList getElementList();

        /**
         * Callback to indicate a page was selected from the table of contents.
         * @param pageID The ID of the selected page.
         */
        void onPageSelected(String pageID);
    }

    /**
     * A parent fragment that implements TocHost wins over an activity context that also implements
     * it.
     */
    private TocHost resolveHost() {
        Fragment parent = getParentFragment();
        if (parent instanceof TocHost) {
            return (TocHost) parent;
        }

        Context context = getContext();
        if (context instanceof TocHost) {
            return (TocHost) context;
        }

        return null;
    }

    /**
     * Lets page rows report taps without holding the fragment or host directly.
     */
    public interface PageSelectListener {
        void onPageSelected(String pageID);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A theme of 0 keeps the default dialog theme and only removes the title.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        Bundle args = getArguments();
        // Without arguments the patient context stays null and completion display defaults to off.
        if (args != null) {
            patientContext = args.getParcelable(_patientContextKey);
            showCompletion = args.getBoolean(_showCompletionKey);
        }
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_education_table_of_contents_fragment, container, /*attachToRoot*/false);

        IPEOrganization org = null;
        if (patientContext != null) {
            org = patientContext.getOrganization();
        }

        if (org != null) {
            theme = org.getTheme();
        }

        if (theme != null) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        recyclerView = view.findViewById(R.id.toc_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Resolved here so that populateItems, called from onViewCreated afterwards, can ask the
        // host for the book.
        host = resolveHost();

        return view;
    }

    /**
     * PageItems keep only a weak reference to this listener, so this field is what keeps it alive
     * for the fragment's lifetime. It reads the host at tap time, so a host resolved later is
     * still used.
     */
    private PageSelectListener pageSelectListener = new PageSelectListener() {
        @Override
        public void onPageSelected(String pageID) {
            TocHost host = TableOfContentsFragment.this.host;
            if (host != null) {
                host.onPageSelected(pageID);
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        populateItems();
    }

    /**
     * Flattens the book into rows: the title, then for each topic a chapter row followed by its
     * pages. Example: two chapters with 3 and 2 pages give 1 + 2 + 5 = 8 rows.
     */
    private void populateItems() {
        ArrayList<TocItem> items = new ArrayList<>();

        List<EducationElement> chapters = null;
        EducationTitle title = null;
        if (host != null) {
            title = host.getTitle();
            chapters = host.getElementList().getTopics(getContext());
        }

        // Without a host, title or topic list the list is shown empty rather than left unset.
        if (title == null || chapters == null) {
            showItems(items);
            return;
        }

        // Use an item to show the table of contents title
        items.add(new TitleItem(title));

        // Add items for all of the table contents content
        for (EducationElement chapter: chapters) {
            // The chapter row is omitted only when there is exactly one topic and it is itself a
            // Title element; its pages are still listed.
            if (chapters.size() > 1 || (chapters.get(0).getElementType() != ElementType.Title)) {
                items.add(new ChapterItem(chapter, showCompletion));
            }

            List<EducationElement> elements = chapter.getChildEducationElements();
            if (elements != null && elements.size() > 0) {
                for (int i = 0; i < elements.size(); i++) {
                    EducationElement page = elements.get(i);
                    // The last page of each chapter hides its separator, so chapters are not
                    // followed by a trailing line.
                    boolean isLast = i == (elements.size() - 1);
                    // The completion flag is what PageItem receives as showSeparator, and it
                    // decides whether the status icon is shown.
                    items.add(new PageItem(page, isLast, showCompletion, pageSelectListener));
                }
            }
        }

        showItems(items);
    }

    /**
     * The first call creates the adapter; later calls replace its list and fully refresh it.
     */
    private void showItems(ArrayList<TocItem> items) {
        if (adapter == null) {
            adapter = new TocAdapter(items, theme);
            attachAdapter();
        } else {
            adapter.updateItems(items);
            attachAdapter();
        }
    }

    private void attachAdapter() {
        // Attaching is skipped before the view exists and once an adapter is already set, so
        // repeated calls are harmless.
        if (recyclerView == null || adapter == null || recyclerView.getAdapter() != null) {
            return;
        }

        recyclerView.setAdapter(adapter);
    }

    /**
     * One row of the list; the integer view type also selects which holder factory the adapter
     * uses.
     */
    public static abstract class TocItem {
        public abstract void bindViewHolder(RecyclerView.ViewHolder viewHolder);
        public abstract int getViewType();

        public static RecyclerView.ViewHolder createViewHolder(int viewType, ViewGroup parent, IPETheme theme) {
            switch (viewType) {
                case 1: return TitleItem.createTitleViewHolder(parent, theme);
                case 2: return ChapterItem.createChapterViewHolder(parent, theme);
                case 3:
                // Any unknown type falls back to a page holder.
                default: return PageItem.createPageViewHolder(parent, theme);
            }
        }
    }

    /**
     * Holds the flattened TocItem list and the theme passed to every holder it creates.
     */
    public static class TocAdapter extends RecyclerView.Adapter {
        private List items;
        private IPETheme theme;

        public TocAdapter(List items, IPETheme theme) {
            this.items = items;
            this.theme = theme;
        }

        /**
         * The whole list is swapped by reference and every row is rebound; no per-item change
         * events are sent.
         */
        public void updateItems(ArrayList<TocItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            TocItem item = (TocItem) items.get(position);
            return item.getViewType();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            TocItem item = (TocItem) items.get(position);
            // A null entry leaves the recycled holder showing its previous content.
            if (item != null) {
                item.bindViewHolder(viewHolder);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return TocItem.createViewHolder(viewType, parent, theme);
        }
    }

    public static class TitleItem extends TocItem {
        private final EducationTitle title;

        public TitleItem(EducationTitle title) {
            this.title = title;
        }

        @Override
        public int getViewType() {
            return 1;
        }

        public static RecyclerView.ViewHolder createTitleViewHolder(ViewGroup parent, IPETheme theme) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_education_table_of_contents_title_cell, parent, false);
            return new TitleViewHolder(view, theme);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
            // The type check guards against a holder of another kind being passed in.
            if (viewHolder instanceof TitleViewHolder) {
                TitleViewHolder titleViewHolder = (TitleViewHolder) viewHolder;
                titleViewHolder.bindTitle(title);
            }
        }

        public static class TitleViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleLabel;
            /**
             * The title text takes the theme's tint color; without a theme the layout's own color
             * stays.
             */
            public TitleViewHolder(View itemView, IPETheme theme) {
                super(itemView);

                titleLabel = itemView.findViewById(R.id.title_label);

                if (theme != null) {
                    titleLabel.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.TINT_COLOR));
                }
            }

            public void bindTitle(EducationTitle title) {
                titleLabel.setText(title.getDisplayName());
            }
        }
    }

    public static class ChapterItem extends TocItem {
        private final EducationElement element;
        private final boolean showCompletion;

        public ChapterItem(EducationElement element, boolean showCompletion) {
            this.element = element;
            this.showCompletion = showCompletion;
        }

        @Override
        public int getViewType() {
            return 2;
        }

        public static RecyclerView.ViewHolder createChapterViewHolder(ViewGroup parent, IPETheme theme) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_education_table_of_contents_chapter_cell, parent, /*attachToRoot*/false);
            return new ChapterViewHolder(view, theme);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
            if (viewHolder instanceof ChapterViewHolder) {
                ChapterViewHolder chapterViewHolder = (ChapterViewHolder) viewHolder;
                chapterViewHolder.bindChapter(element, showCompletion);
            }
        }

        public static class ChapterViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleLabel;
            private final TextView percentLabel;
            private final CaterpillarView progressView;
            /**
             * The percent instance multiplies by 100 and uses the default locale, so a progress
             * value of 0.5 shows as 50%.
             */
            private NumberFormat percentFormat = NumberFormat.getPercentInstance();

            public ChapterViewHolder(View itemView, IPETheme theme) {
                super(itemView);

                titleLabel = itemView.findViewById(R.id.title_label);
                percentLabel = itemView.findViewById(R.id.percent_completion_label);
                progressView = itemView.findViewById(R.id.progress_view);

                // Background, title and segment colors come from the theme only when one is
                // present.
                if (theme != null) {
                    itemView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
                    titleLabel.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.TINT_COLOR));
                    progressView.setPositiveColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                    progressView.setNegativeColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.INCONCLUSIVE_BUTTON_COLOR));
                }

                // The unread segment color always comes from the app resource, with or without a
                // theme.
                progressView.setDefaultColor(itemView.getResources().getColor(R.color.wp_Education_Unread));
            }

            public void bindChapter(EducationElement element, boolean showCompletion) {
                titleLabel.setText(element.getDisplayName());

                // With completion off, both the percent label and the progress bar are removed
                // from layout and no data provider is set.
                int visibility = showCompletion ? View.VISIBLE : View.GONE;
                percentLabel.setVisibility(visibility);
                progressView.setVisibility(visibility);

                if (showCompletion) {
                    String completedPercent = percentFormat.format(element.getProgress());
                    percentLabel.setText(completedPercent);
                    // The spoken description wraps the same formatted percent shown on screen.
                    percentLabel.setContentDescription(percentLabel.getContext().getString(R.string.wp_education_percentage_understood_voiceOver_text, completedPercent));
                    // A new provider is built on every bind, so the bar reflects the element's
                    // current children.
                    ChapterProgressProvider dataProvider = new ChapterProgressProvider(element);
                    progressView.setDataProvider(dataProvider);
                }
            }

            /**
             * One segment per child of the chapter: Done is positive, Question is negative, and
             * null or any other status is the default color.
             */
            public static class ChapterProgressProvider implements CaterpillarView.SegmentDataProvider {
                private final List elements;

                public ChapterProgressProvider(EducationElement element) {
                    elements = element.getChildEducationElements();
                }

                @Override
                public CaterpillarView.SegmentState getSegmentState(int i) {
                    EducationStatusEnum status = ((EducationElement)elements.get(i)).getStatus();
                    if (status == null) {
                        return CaterpillarView.SegmentState.DEFAULT;
                    }

                    switch (status) {
                        case Done:
                            return CaterpillarView.SegmentState.POSITIVE;

                        case Question:
                            return CaterpillarView.SegmentState.NEGATIVE;

                        default:
                            return CaterpillarView.SegmentState.DEFAULT;
                    }
                }

                @Override
                public int getSegmentCount() {
                    // A chapter with no child list draws zero segments.
                    return elements == null ? 0 : elements.size();
                }
            }
        }
    }

    public static class PageItem extends TocItem {
        private final EducationElement element;
        private final boolean isLast;
        private final boolean showSeparator;
        /**
         * Held weakly so list rows do not keep the listener alive; the fragment's own field keeps
         * it referenced.
         */
        private final WeakReference listenerRef;

        public PageItem(EducationElement element, boolean isLast, boolean showSeparator, PageSelectListener listener) {
            this.element = element;
            this.isLast = isLast;
            this.showSeparator = showSeparator;
            listenerRef = new WeakReference(listener);
        }

        @Override
        public int getViewType() {
            return 3;
        }

        public static RecyclerView.ViewHolder createPageViewHolder(ViewGroup parent, IPETheme theme) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_education_table_of_contents_page_cell, parent, /*attachToRoot*/false);
            return new PageViewHolder(view, theme);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
            if (viewHolder instanceof PageViewHolder) {
                PageViewHolder pageViewHolder = (PageViewHolder) viewHolder;
                pageViewHolder.bindPage(element, isLast, showSeparator, listenerRef);
            }
        }

        public static class PageViewHolder extends RecyclerView.ViewHolder {
            private final View rowView;
            private final TextView titleLabel;
            private final ImageView statusIcon;
            private final View separator;
            private final int positiveColor;
            private final int negativeColor;

            public PageViewHolder(View itemView, IPETheme theme) {
                super(itemView);

                // Without a theme, fixed ARGB constants are used for the done and question icon
                // tints.
                if (theme != null) {
                    positiveColor = theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
                    negativeColor = theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.INCONCLUSIVE_BUTTON_COLOR);
                } else {
                    positiveColor = 0xff00ff00;
                    negativeColor = 0xffff00ff;
                }

                rowView = itemView;
                titleLabel = itemView.findViewById(R.id.title_label);
                statusIcon = itemView.findViewById(R.id.status_icon_image);
                separator = itemView.findViewById(R.id.separator_view);
            }

            /**
             * The click listener is replaced on every bind and captures this page's key, so a
             * recycled row reports the page it now shows.
             */
            public void bindPage(EducationElement element, boolean isLast, boolean showSeparator, final WeakReference listenerRef) {
                final String pageID = element.getElementKey();

                titleLabel.setText(element.getDisplayName());

                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PageSelectListener listener = (PageSelectListener) listenerRef.get();
                        // Once the listener has been collected, taps do nothing.
                        if (listener != null) {
                            listener.onPageSelected(pageID);
                        }
                    }
                });

                // The separator depends only on whether this is the chapter's last page, not on
                // showSeparator.
                separator.setVisibility(isLast ? View.GONE : View.VISIBLE);
                statusIcon.setVisibility(showSeparator ? View.VISIBLE : View.GONE);

                // With the icon hidden, there is no status to draw.
                if (!showSeparator) {
                    return;
                }

                EducationStatusEnum status = element.getStatus();
                // A page with no status is shown as unread.
                if (status == null) {
                    status = EducationStatusEnum.Unread;
                }

                switch (status) {
                    case Done:
                        statusIcon.setColorFilter(positiveColor);
                        statusIcon.setImageResource(R.drawable.ic_done);
                        statusIcon.setContentDescription(statusIcon.getContext().getString(R.string.wp_education_your_response_I_understand_voiceOver_text));
                        break;

                    case Question:
                        statusIcon.setColorFilter(negativeColor);
                        statusIcon.setImageResource(R.drawable.ic_question);
                        statusIcon.setContentDescription(statusIcon.getContext().getString(R.string.wp_education_your_response_I_have_questions_voiceOver_text));
                        break;

                    case Unread:
                    default:
                        // Unread and any other status clear the tint and show the ring icon with
                        // the no-response description.
                        statusIcon.setColorFilter(null);
                        statusIcon.setImageResource(R.drawable.ic_ring);
                        statusIcon.setContentDescription(statusIcon.getContext().getString(R.string.wp_education_your_response_no_response_voiceOver_text));
                        break;
                }
            }
        }
    }
}
