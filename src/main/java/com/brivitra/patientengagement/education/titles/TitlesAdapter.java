/*
 * Turns a list of education titles into a flat list of typed rows and serves them to a
 * RecyclerView. setTitles rebuilds the rows, optionally split into an in-progress section and a
 * completed section, each with a header. getItemViewType maps each row to an int view type,
 * onCreateViewHolder maps that int back to a layout and holder, and onBindViewHolder fills the
 * holder. The theme and the click listener given at construction pass down to the holders.
 */
package com.brivitra.patientengagement.education.titles;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.models.EducationTitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TitlesAdapter extends RecyclerView.Adapter {
    /**
     * The list last handed to setTitles; it is only read while rebuilding items.
     */
    private List<EducationTitle> titles;
    /**
     * The rows actually displayed; positions in the RecyclerView index into this list.
     */
    private List<TitlesAdapter.TitleItem> items;
    private final TitleClickListener listener;
    private final IPETheme theme;

    /**
     * Items are rebuilt before notifyDataSetChanged so the RecyclerView reads the new counts and
     * types. A null or empty list leaves zero rows.
     */
    public void setTitles(List<EducationTitle> titles, boolean groupByCompletionStatus) {
        this.titles = titles;
        rebuildItems(groupByCompletionStatus);
        this.notifyDataSetChanged();
    }

    /**
     * Example with grouping: two incomplete titles and one complete title give five rows: an
     * in-progress header, two incomplete rows, a complete header, and one complete row. A section
     * with no titles gets no header.
     */
    private void rebuildItems(boolean groupByCompletionStatus) {
        items.clear();
        if (titles != null && titles.size() != 0) {
            if (groupByCompletionStatus) {
                ArrayList<EducationTitle> completeTitles = new ArrayList();
                ArrayList<EducationTitle> inProgressTitles = new ArrayList();

                for(EducationTitle title : titles) {
                    if (title.isTitleComplete()) {
                        completeTitles.add(title);
                    } else {
                        inProgressTitles.add(title);
                    }
                }

                // One comparator sorts both sections, so each section is ordered by completion
                // date, newest first.
                TitlesAdapter.TitleDateComparator dateComparator = new TitlesAdapter.TitleDateComparator();
                Collections.sort(completeTitles, dateComparator);
                Collections.sort(inProgressTitles, dateComparator);
                // The in-progress section is added first, so it always appears above the completed
                // section.
                if (inProgressTitles.size() > 0) {
                    items.add(new TitlesAdapter.TitleItem(TitleViewType.INCOMPLETE_TITLES_HEADER, (EducationTitle)null));
                    for(EducationTitle inProgressTitle : inProgressTitles) {
                        items.add(new TitlesAdapter.TitleItem(TitleViewType.INCOMPLETE_TITLE, inProgressTitle));
                    }
                }

                if (completeTitles.size() > 0) {
                    items.add(new TitlesAdapter.TitleItem(TitleViewType.COMPLETE_TITLES_HEADER, (EducationTitle)null));
                    for(EducationTitle completeTitle : completeTitles) {
                        items.add(new TitlesAdapter.TitleItem(TitleViewType.COMPLETE_TITLE, completeTitle));
                    }
                }
            } else {
                // Without grouping, Collections.sort reorders the caller's list in place. Every
                // title then uses the incomplete row type, whatever its completion status, and no
                // headers are added.
                Collections.sort(titles, new TitlesAdapter.TitleDateComparator());

                for(EducationTitle title : titles) {
                    items.add(new TitlesAdapter.TitleItem(TitleViewType.INCOMPLETE_TITLE, title));
                }
            }
        }
    }

    public TitlesAdapter(TitleClickListener listener, IPETheme theme) {
        this.titles = null;
        this.items = new ArrayList();
        this.listener = listener;
        this.theme = theme;
    }

    @Override
    public int getItemCount() {
        // items is created in the constructor and never reassigned, so this null check only guards
        // the zero-count case.
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end returns -1, which fromInt maps to UNKNOWN.
        return this.items != null && this.items.size() > position ? TitlesAdapter.TitleViewType.getValue(((TitlesAdapter.TitleItem)this.items.get(position)).getType()) : -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (this.items != null && this.items.size() > position) {
            TitlesAdapter.TitleItem item = (TitlesAdapter.TitleItem)this.items.get(position);
            // The UNKNOWN type has no case, so such a holder is left unbound.
            switch (item.getType()) {
                case INCOMPLETE_TITLES_HEADER:
                    HeaderViewHolder inProgressHeaderViewHolder = (HeaderViewHolder)holder;
                    inProgressHeaderViewHolder.setHeaderText(R.string.wp_education_titles_section_header_InProgress);
                    break;
                case INCOMPLETE_TITLE:
                    IncompleteTitleViewHolder inProgressViewHolder = (IncompleteTitleViewHolder)holder;
                    inProgressViewHolder.bindTitle(item.getTitle(), this.listener);
                    break;
                case COMPLETE_TITLES_HEADER:
                    HeaderViewHolder completeHeaderViewHolder = (HeaderViewHolder)holder;
                    completeHeaderViewHolder.setHeaderText(R.string.wp_education_titles_section_header_Complete);
                    break;
                case COMPLETE_TITLE:
                    TitleViewHolder completeViewHolder = (TitleViewHolder)holder;
                    completeViewHolder.bind(item.getTitle(), this.listener);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An UNKNOWN or unrecognised view type falls through to the incomplete-title layout. Its
        // holder then receives no bind call.
        TitlesAdapter.TitleViewType titleViewType = TitlesAdapter.TitleViewType.fromInt(viewType);
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        switch (titleViewType) {
            case INCOMPLETE_TITLES_HEADER:
            case COMPLETE_TITLES_HEADER:
                // The section-header layout's root must be a TextView. Otherwise this cast throws
                // a ClassCastException.
                TextView labelView = (TextView)mInflater.inflate(R.layout.wp_education_titles_sectionheader, parent, false);
                return new HeaderViewHolder(labelView, this.theme);
            case INCOMPLETE_TITLE:
                View itemView2 = mInflater.inflate(R.layout.wp_education_titles_incompletetitle, parent, false);
                return new IncompleteTitleViewHolder(itemView2);
            case COMPLETE_TITLE:
                View itemView = mInflater.inflate(R.layout.wp_education_titles_completetitle, parent, false);
                return new TitleViewHolder(itemView, this.theme);
            case UNKNOWN:
            default:
                View itemView3 = mInflater.inflate(R.layout.wp_education_titles_incompletetitle, parent, false);
                return new IncompleteTitleViewHolder(itemView3);
        }
    }

    public interface TitleClickListener {
        void onTitleClicked(EducationTitle title);
    }

    /**
     * Each constant carries the int that RecyclerView uses as a view type. fromInt reverses
     * getValue, and any other int becomes UNKNOWN.
     */
    public enum TitleViewType {
        INCOMPLETE_TITLES_HEADER(0),
        INCOMPLETE_TITLE(1),
        COMPLETE_TITLES_HEADER(2),
        COMPLETE_TITLE(3),
        UNKNOWN(-1);

        private final int value;

        TitleViewType(int value) {
            this.value = value;
        }

        public static int getValue(TitlesAdapter.TitleViewType type) {
            return type.value;
        }

        @NonNull
        public static TitlesAdapter.TitleViewType fromInt(int value) {
            switch (value) {
                case 0:
                    return INCOMPLETE_TITLES_HEADER;
                case 1:
                    return INCOMPLETE_TITLE;
                case 2:
                    return COMPLETE_TITLES_HEADER;
                case 3:
                    return COMPLETE_TITLE;
                default:
                    return UNKNOWN;
            }
        }
    }

    public class TitleItem {
        private TitlesAdapter.TitleViewType type;
        private EducationTitle title;

        public TitleItem(TitlesAdapter.TitleViewType type, EducationTitle title) {
            this.type = type;
            this.title = title;
        }

        public EducationTitle getTitle() {
            return this.title;
        }

        public TitlesAdapter.TitleViewType getType() {
            return this.type;
        }
    }

    /**
     * Orders titles by completion date, newest first. A null date is treated as the earliest
     * possible date, so a later date sorts before an earlier one and both sort before null. Titles
     * with no completion date compare equal, and because Collections.sort is stable they keep
     * their input order.
     */
    public class TitleDateComparator implements Comparator {
        private TitleDateComparator() {
        }

        public int compareTitles(EducationTitle first, EducationTitle second) {
            Date d1 = first.getCompletionDate();
            Date d2 = second.getCompletionDate();
            if (d1 == null) {
                d1 = new Date(Long.MIN_VALUE);
            }

            if (d2 == null) {
                d2 = new Date(Long.MIN_VALUE);
            }

            // Comparing d2 to d1, rather than d1 to d2, is what gives descending order.
            return d2.compareTo(d1);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return this.compareTitles((EducationTitle)o1, (EducationTitle)o2);
        }
    }
}
