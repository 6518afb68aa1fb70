/*
 * Splits an array of care team providers into standard, current-room and pinned lists, and keeps a
 * filtered, sorted copy of the standard ones for display. The constructor places each source into
 * those lists, takes the first sort option offered by the first provider (or a comparator that
 * keeps input order), and then calls sortAndFilter. Each setter for the show flags or the sort
 * order stores the value and reruns sortAndFilter, so visibleProviders is always rebuilt from
 * standardProviders. The getters hand out copies of the lists.
 */
package com.brivitra.patientengagement.careteam.models;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class CareTeamProviderList {
    /**
     * Never null, because the constructor replaces a null argument with an empty array. Its
     * runtime array type, not only its elements, decides the encounter and outpatient checks in
     * loadProviders, hasActiveOutpatient and isEncounterSpecificMode.
     */
    private final ProviderListItem[] providerSources;
    /**
     * Providers that are neither added via RTLS nor have a last-in-room value while not current
     */
    private ArrayList standardProviders = new ArrayList<>();
    /**
     * Providers added via RTLS, or providers that are not current but have a last-in-room value
     */
    private ArrayList currentRoomProviders = new ArrayList<>();
    /**
     * The standard providers left after filtering, sorted for display
     */
    private ArrayList visibleProviders = new ArrayList<>();
    /**
     * Providers that are there now
     */
    private ArrayList pinnedProviders = new ArrayList<>();

    /**
     * Only sortAndFilter reads these flags: showAllProviders matters only in encounter-specific
     * mode, and showOutpatientProviders matters only when hasActiveOutpatient is true.
     */
    private boolean showOutpatientProviders = false;
    private boolean showAllProviders = false;
    /**
     * The constructor sets this before its first sortAndFilter call, which needs it for all three
     * sorts.
     */
    private SortOrder sortOrder;

    /**
     * @return An ArrayList containing providers from listToInclude, excluding any providers in pinnedProviders
     */
    public ArrayList excludePinnedProviders(ArrayList listToInclude) {
        // Membership is tested with equals through ArrayList.contains, and input order is kept;
        // for example, input [A, B, C] with pinned [B] gives [A, C]. The pinned copy is taken
        // once, not once per element.
        ArrayList listToReturn = new ArrayList<>();
        ArrayList pinned = getPinnedProviders();
        for (ProviderListItem o : (ArrayList<ProviderListItem>) listToInclude) {
            if (!(pinned.contains(o))) {
                listToReturn.add(o);
            }
        }

        return listToReturn;
    }

    /**
     * Returns true unless some encounter-specific element reports isCurrent false, stopping at the
     * first such element. An empty array, or one with no encounter-specific items, gives true.
     */
    private boolean isAllProvidersLoaded() {
        boolean allProvidersAreLoaded = true;
        for (ProviderListItem model : providerSources) {
            if (model instanceof EncounterSpecificListableProvider && ((EncounterSpecificListableProvider) model).isCurrent() != true) {
                allProvidersAreLoaded = false;
                break;
            }
        }

        return allProvidersAreLoaded;
    }

    /**
     * Pairs a display label and a priority with the comparator that sortAndFilter applies; nothing
     * in this class reads the priority.
     */
    public static class SortOrder {
        private final String label;
        private final int priority;
        private final Comparator comparator;

        /**
         * Static accessor used by sortAndFilter; it dereferences sortOrder, so the argument must
         * not be null.
         */
        public static Comparator getComparator(SortOrder sortOrder) {
            return sortOrder.comparator;
        }

        public int getPriority() {
            return priority;
        }

        public SortOrder(int priority, String label, Comparator comparator) {
            this.label = label;
            this.priority = priority;
            this.comparator = comparator;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Each setter reruns sortAndFilter at once, so the lists already reflect the new setting when
     * the call returns.
     */
    public void setShowAllProviders(boolean showAllProviders) {
        this.showAllProviders = showAllProviders;
        sortAndFilter();
    }

    /**
     * Labels come back in the order loadProviders returns the sort options, so an index here
     * matches an index there; the list is empty when no options exist.
     */
    public ArrayList getSortOrderLabels(Context context) {
        ArrayList<SortOrder> orders = loadProviders(context);
        ArrayList<String> labels = new ArrayList<>();

        for (SortOrder order : orders) {
            labels.add(order.getLabel());
        }

        return labels;
    }

    public void setShowOutpatientProviders(boolean showOutpatientProviders) {
        this.showOutpatientProviders = showOutpatientProviders;
        sortAndFilter();
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
        sortAndFilter();
    }
    public ArrayList<SortOrder> loadProviders(Context context) {
        // These instanceof checks test the array's runtime component type, so an array created as
        // ProviderListItem[] yields an empty list even when every element is encounter-specific or
        // outpatient.
        if (providerSources.length > 0 && (providerSources instanceof EncounterSpecificListableProvider[] || providerSources instanceof OutpatientProvider[])) {
            return providerSources[0].getSortOptions(context); //uses the sort options of the first element
        } else {
            return new ArrayList<SortOrder>();
        }
    }


    /**
     * Filters standard providers into the visibleProviders list and sorts all lists by the current sort order.
     * In encounter-specific mode, unless all providers are shown, only current or featured providers are kept.
     * Otherwise, if there are active outpatient providers and showOutpatientProviders is false, hidden outpatient providers are left out.
     */
    public void sortAndFilter() {
        // Cleared first because the two filtering branches append to this list; the last branch
        // replaces it with a fresh copy instead.
        visibleProviders.clear();

        // Example: standard [A current, B neither current nor featured, C featured] keeps [A, C];
        // items that are not encounter-specific pass through unchanged.
        if (isEncounterSpecificMode() && !isShowAllProviders()) {
            //showAllProviders overrides filtering non-current providers
            for (ProviderListItem p : (ArrayList<ProviderListItem>) standardProviders) {
                if (p instanceof EncounterSpecificListableProvider) {
                    EncounterSpecificListableProvider model = (EncounterSpecificListableProvider) p;
                    if (model.isCurrent() || model.isFeatured()) {
                        visibleProviders.add(p);
                    }
                } else {
                    visibleProviders.add(p);
                }
            }
        } else if (hasActiveOutpatient() && !isShowOutpatientProviders()) {
            for (ProviderListItem p : (ArrayList<ProviderListItem>) standardProviders) {
                if (p instanceof OutpatientProvider) {
                    if (!((OutpatientProvider) p).isHidden()) {
                        visibleProviders.add(p);
                    }
                } else {
                    visibleProviders.add(p);
                }
            }
        } else {
            visibleProviders = new ArrayList<>(standardProviders);
        }


        // Collections.sort is stable, so under the fallback comparator that always returns 0 each
        // list keeps its insertion order. The room and pinned lists are re-sorted in place but
        // never filtered.
        Collections.sort(visibleProviders, SortOrder.getComparator(sortOrder));
        Collections.sort(currentRoomProviders, SortOrder.getComparator(sortOrder));
        Collections.sort(pinnedProviders, SortOrder.getComparator(sortOrder));
    }
    public CareTeamProviderList(Context context, ProviderListItem[] providers) {
        if (providers == null) {
            providerSources = new ProviderListItem[0];
        } else {
            providerSources = providers;
        }

        // Only the first element's type is checked. Every element is then cast, so the whole array
        // is treated as encounter-specific.
        if (providerSources.length > 0 && providerSources[0] instanceof EncounterSpecificListableProvider) {
            for (ProviderListItem s : providerSources) {
                EncounterSpecificListableProvider model = (EncounterSpecificListableProvider) s;
                // Example: a provider that is not current but has a last-in-room value goes to the
                // room list even if not added via RTLS; a current provider with such a value stays
                // standard unless added via RTLS.
                boolean providerHasLastInRoom = !model.isCurrent() && model.getLastInRoom() != null;
                if (model.isAddedViaRTLS() || providerHasLastInRoom) {
                    currentRoomProviders.add(s);
                } else {
                    standardProviders.add(s);
                }
                // Pinning is independent of the split above, so a provider can sit in pinned and
                // in one of the other two lists; ProviderListAdapter uses excludePinnedProviders
                // so it is not shown twice.
                if (model.isThereNow()) {
                    pinnedProviders.add(s);
                }
            }
        } else {
            // Non-encounter sources are all standard, so the room and pinned lists stay empty in
            // this case.
            standardProviders = new ArrayList<>(Arrays.asList(providerSources));
        }

        ArrayList<SortOrder> sortOrders = loadProviders(context);
        if (sortOrders.size() > 0) {
            sortOrder = sortOrders.get(0);
        } else {
            // Fallback with priority 0 and an empty label, whose comparator treats all items as
            // equal.
            sortOrder = new SortOrder(0, "", new Comparator<ProviderListItem>() {
                @Override
                public int compare(ProviderListItem o, ProviderListItem t1) {
                    return 0;
                }
            });
        }

        // Fills visibleProviders before any getter can be called.
        sortAndFilter();
    }

    public boolean hasActiveOutpatient() {
        // Returns true at the first outpatient provider that canHideProvider. It gives false for
        // an empty array or for one whose runtime type is not OutpatientProvider[].
        if(providerSources.length > 0 && providerSources instanceof OutpatientProvider[]) {
            for (ProviderListItem o : providerSources) {
                OutpatientProvider model = (OutpatientProvider)o;
                if (model.canHideProvider()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if this list holds encounter-specific providers and not all of them are current
     */
    public boolean isEncounterSpecificMode() {
        // When every provider is current this is false, so sortAndFilter skips the
        // current-or-featured filter.
        return providerSources.length > 0 && !isAllProvidersLoaded() && providerSources instanceof EncounterSpecificListableProvider[];
    }

    public ArrayList getPinnedProviders() {
        // The three list getters return shallow copies, so callers can change the returned lists
        // without touching this object's lists; the items themselves are shared.
        return new ArrayList<>(pinnedProviders);
    }

    public ArrayList getCurrentRoomProviders() {
        return new ArrayList<>(currentRoomProviders);
    }

    public ArrayList getVisibleProviders() {
        return new ArrayList<>(visibleProviders);
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    /**
     * Returns true if any encounter-specific provider in this list has a last-in-room value.
     */
    public boolean hasProviderDetails() {
        // Unlike the constructor's split, this also counts current providers, and it checks every
        // element whatever the array's runtime type.
        for (ProviderListItem o : providerSources) {
            if (o instanceof EncounterSpecificListableProvider) {
                EncounterSpecificListableProvider model = (EncounterSpecificListableProvider)o;
                if (model.getLastInRoom() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasAnyProviders() {
        // Pinned providers count only through the visible or room list that also holds them. A
        // pinned provider filtered out of the visible list therefore adds nothing.
        return getVisibleProviders().size() > 0 || getCurrentRoomProviders().size() > 0;
    }

    public boolean isShowOutpatientProviders() {
        return showOutpatientProviders;
    }

    public boolean isShowAllProviders() {
        return showAllProviders;
    }


}
