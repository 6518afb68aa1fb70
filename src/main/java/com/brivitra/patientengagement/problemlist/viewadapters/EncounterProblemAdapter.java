/*
 * Turns a list of encounter problems into one flat list for a RecyclerView: section-title strings
 * mixed with problem entries, shown as header rows or problem cards. updateProblems splits out the
 * problem flagged as principal, sorts the rest by name and rebuilds items; the constructor runs it
 * once. getItemViewType works out header positions from whether a principal problem exists, not
 * from the items themselves. onBindViewHolder reads the item at each position and passes its text,
 * and any inline education, to the matching holder.
 */
package com.brivitra.patientengagement.problemlist.viewadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.problemlist.R;
import com.brivitra.patientengagement.problemlist.models.EncounterSpecificProblem;
import com.brivitra.patientengagement.problemlist.views.ProblemCellViewHolder;
import com.brivitra.patientengagement.problemlist.views.ProblemViewHolder;
import com.brivitra.patientengagement.problemlist.views.SectionHeaderViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EncounterProblemAdapter extends RecyclerView.Adapter {
    private Fragment fragment;
    private IComponentHost componentHost;
    private EncounterContext encounterContext;

    private final IPETheme theme;

    /**
     * Maps the two row kinds to the integer view types RecyclerView passes around: 1 for headers,
     * 2 for problem cards. fromInt throws IllegalArgumentException for any other number, so only
     * values made by getValue should reach onCreateViewHolder.
     */
    public enum CellType2 {
        SECTION_HEADER (1),
        PROBLEM_CARD_CELL (2);

        private final int value;
        private CellType2(int index) {
            this.value = index;
        }
        public static int getValue(CellType2 cellType) {
            return cellType.value;
        }
        public static CellType2 fromInt(int value) {
            CellType2 outValue;
            switch (value) {
                case 1:
                    outValue = SECTION_HEADER;
                    break;
                case 2:
                    outValue = PROBLEM_CARD_CELL;
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            return outValue;
        }
    }

    /**
     * Selects which header title getSectionTitle builds. ONLY_OTHER_PROBLEMS is used when there is
     * no principal problem, and OTHER_PROBLEMS when a principal section comes before it.
     */
    public enum SectionType {
        PRINCIPAL_PROBLEM, OTHER_PROBLEMS, ONLY_OTHER_PROBLEMS;
    }

    /**
     * Display-ordered mix of String headers and EncounterSpecificProblem entries. The position
     * arithmetic in getItemViewType and onBindViewHolder depends on this order.
     */
    private List items = new ArrayList<>();

    /**
     * Both fields are written only by splitPrincipalProblem and stay in step with items after each
     * updateProblems call.
     */
    private EncounterSpecificProblem principalProblem;
    private List otherProblems;

    /**
     * Rebuilds items and does nothing when context or encounterContext is null. It does not notify
     * the RecyclerView. Example: principal P with others [B, A] gives [principal title, P, other
     * title, A, B]. With no principal and others [A], it gives [only-other title, A]. With only P,
     * it gives [principal title, P]. An empty list gives no items.
     */
    public void updateProblems(Context context, List encounterProblemList) {
        if (context != null && encounterContext != null) {
            // splitPrincipalProblem clears principalProblem before splitting a new list.
            // A null list keeps both old fields.
            splitPrincipalProblem(encounterProblemList);
            items = new ArrayList();
            if (principalProblem != null) {
                items.add(getSectionTitle(context, SectionType.PRINCIPAL_PROBLEM));
                items.add(principalProblem);
                if (otherProblems != null && !otherProblems.isEmpty()) {
                    items.add(getSectionTitle(context, SectionType.OTHER_PROBLEMS));
                }
            } else if (otherProblems != null && !otherProblems.isEmpty()) {
                items.add(getSectionTitle(context, SectionType.ONLY_OTHER_PROBLEMS));
            }
            // Added after the headers so the sorted non-principal problems always come last. An
            // empty list adds nothing.
            if (otherProblems != null) {
                items.addAll(otherProblems);
            }
        }
    }

    @Override
    public ProblemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        ProblemViewHolder viewHolder;
        // An unknown view type throws inside fromInt before the switch runs, so the default branch
        // only joins the card case.
        switch (CellType2.fromInt(viewType)) {
            case SECTION_HEADER:
                itemView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.wp_problemlist_encounterspecificproblem_sectionheader,
                                parent,
                                false);
                viewHolder = new SectionHeaderViewHolder(itemView, theme, parent.getContext());
                break;
            case PROBLEM_CARD_CELL:
            default:
                itemView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.wp_problemlist_encounterspecificproblem_cell,
                                parent,
                                false);
                viewHolder = new ProblemCellViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    /**
     * Depends on the layout that updateProblems builds rather than checking items. Position 0 is
     * always a title whenever any rows exist. When a principal problem exists, position 2 is the
     * other-problems title, right after the principal card at 1. Without a principal, every
     * position after 0 is a card.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return CellType2.getValue(CellType2.SECTION_HEADER);
        } else if (position == 2 && principalProblem != null) {
            return CellType2.getValue(CellType2.SECTION_HEADER);
        } else {
            return CellType2.getValue(CellType2.PROBLEM_CARD_CELL);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        onBindViewHolder((ProblemViewHolder) holder, pos);
    }

    /**
     * Header strings are bound as plain text. A problem binds its name, plus inline education only
     * when it reports an education source. Items of any other type bind an empty string.
     */
    public void onBindViewHolder(ProblemViewHolder holder, int pos) {
        if (!items.isEmpty()) {
            String text = "";

            Object item = items.get(pos);
            if (item instanceof String) {
                text = (String)item;
            } else if (item instanceof EncounterSpecificProblem) {
                EncounterSpecificProblem problem = (EncounterSpecificProblem)item;
                text = problem.getName();
                if (problem.hasEducationSource()) {
                    holder.bindInlineEducation(problem, componentHost, encounterContext, fragment);
                }
            }
            holder.bindText(text);

            // Uses the same position rule as getItemViewType to find the other-problems header,
            // then gives it extra top spacing below the principal card. The instanceof check skips
            // the cast if a card holder were ever bound here.
            if (pos == 2 && principalProblem != null) {
                if (holder instanceof SectionHeaderViewHolder) {
                    ((SectionHeaderViewHolder)holder).applyTopPadding();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * In the proxy case with a known patient, the principal title includes the patient's nickname
     * through the bidi-aware resource helper. Otherwise fixed string resources are used. When the
     * right-to-left flag resource is true the title is returned unchanged; otherwise, including
     * when getResources() is null, it is upper-cased.
     */
    private String getSectionTitle(Context context, SectionType sectionType) {
        String title = "";
        switch (sectionType) {
            case PRINCIPAL_PROBLEM:
                if (encounterContext.isPatientProxy() && encounterContext.getPatient() != null) {
                    title = StringUtils.getBidiStringFromResources(context,
                            R.string.wp_problem_list_header_title_principal_problem_proxy,
                            encounterContext.getPatient().getNickname());
                } else {
                    title = context.getString(R.string.wp_problem_list_header_title_principal_problem);
                }
                break;
            case OTHER_PROBLEMS:
                title = context.getString(R.string.wp_problem_list_header_title_other_problems);
                break;
            case ONLY_OTHER_PROBLEMS:
                title = context.getString(R.string.wp_problem_list_header_title_only_other_problems);
                break;
        }

        if (context.getResources() != null &&
                context.getResources().getBoolean(com.brivitra.patientengagement.core.R.bool.wp_is_right_to_left)){
            return title;
        } else {
            return title.toUpperCase();
        }
    }

    /**
     * A null list returns before any field changes. Otherwise principalProblem is reset, and each
     * problem goes either to principalProblem or to the new list. If several are flagged
     * principal, the last one wins and the earlier ones appear in neither place.
     */
    private void splitPrincipalProblem(List problemIds) {
        if (problemIds == null) {
            return;
        }
        principalProblem = null;
        List otherProblems = new ArrayList();
        for (EncounterSpecificProblem problem : (List<EncounterSpecificProblem>)problemIds) {
            if (problem.isPrincipal()) {
                principalProblem = problem;
            } else {
                otherProblems.add(problem);
            }
        }
        // Sorted before it is stored, so otherProblems is always in name order when updateProblems
        // copies it into items.
        sortByText(otherProblems);
        this.otherProblems = otherProblems;
    }

    /**
     * The fields are assigned before updateProblems runs because its guard needs encounterContext.
     * Calling it earlier would leave items empty.
     */
    public EncounterProblemAdapter(Context context, EncounterContext encounterContext,
                                   List encounterProblemList, IPETheme theme,
                                   IComponentHost componentHost, Fragment fragment) {
        this.theme = theme;
        this.fragment = fragment;
        this.componentHost = componentHost;
        this.encounterContext = encounterContext;

        updateProblems(context, encounterProblemList);
    }

    /**
     * Sorts in place with String.compareTo on problem names, which is case-sensitive. For example,
     * "Zeta" sorts before "alpha". Collections.sort is stable, so problems with equal names keep
     * their input order.
     */
    private void sortByText(List list) {
        Collections.sort(list, new Comparator() {
            public int compareProblems(EncounterSpecificProblem problem1, EncounterSpecificProblem problem2){
                return problem1.getName().compareTo(problem2.getName());
            }

            @Override
            public int compare(Object obj1, Object obj2) {
                return compareProblems((EncounterSpecificProblem)obj1, (EncounterSpecificProblem)obj2);
            }
        });
    }
}
