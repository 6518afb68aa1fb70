/*
 * Adds featured status, feature priority, presence in the room and an added-via-RTLS flag to the
 * encounter provider data, and builds the sort options a care-team list offers. getSortOptions
 * returns four comparators: recency, name, role and most recently visited. Each one first puts
 * featured providers ahead by feature priority, then applies its own keys, and ends with the name
 * as a tie-breaker. Parcel fields follow those of EncounterSpecificProviderBase, written and read
 * in the same order.
 */
package com.brivitra.patientengagement.careteam.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.careteam.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

/**
 * An implementation of a {@link ProviderListItem} to allow for encounter-specific information for a provider to be presented in a list.
 */
public class EncounterSpecificListableProvider extends EncounterSpecificProviderBase implements ProviderListItem {

    public static final Creator<EncounterSpecificListableProvider> CREATOR = new Parcelable.Creator<EncounterSpecificListableProvider>() {
        @Override
        public EncounterSpecificListableProvider createFromParcel(Parcel in) {
            return new EncounterSpecificListableProvider(in);
        }

        @Override
        public EncounterSpecificListableProvider[] newArray(int size) {
            return new EncounterSpecificListableProvider[size];
        }
    };

    /**
     * A negative result puts left first; the ranking itself comes from compareFeaturePriority.
     */
    public static int compareFeatured(EncounterSpecificListableProvider left, EncounterSpecificListableProvider right) {
        return left.compareFeaturePriority(right);
    }

    /**
     * Builds a new list on each call; the comparators capture context so the role sort can resolve
     * localized role labels.
     */
    @Override
    public ArrayList<CareTeamProviderList.SortOrder> getSortOptions(final Context context) {
        ArrayList<CareTeamProviderList.SortOrder> sortOrders = new ArrayList<>();
        sortOrders.add(new CareTeamProviderList.SortOrder(R.id.wp_careteam_providerlist_filter_menu_sortby_recency_item,
                context.getResources().getString(R.string.wp_care_team_sorting_recency_option),
                new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        // If either object is of another type, the comparator returns 0, so it
                        // never reorders such items against others.
                        if (lhs instanceof EncounterSpecificListableProvider && rhs instanceof EncounterSpecificListableProvider) {
                            EncounterSpecificListableProvider leftProvider = (EncounterSpecificListableProvider) lhs;
                            EncounterSpecificListableProvider rightProvider = (EncounterSpecificListableProvider) rhs;
                            int featuredResult = EncounterSpecificListableProvider.compareFeatured(leftProvider, rightProvider);
                            if (featuredResult != 0) {
                                return featuredResult;
                            }

                            // Current members rank ahead of past or future ones; isCurrent also
                            // treats a null time frame as current.
                            if (leftProvider.isCurrent() && !rightProvider.isCurrent()) {
                                // Left provider is current, right provider is not; left provider goes first.
                                return -1;
                            } else if (!leftProvider.isCurrent() && rightProvider.isCurrent()) {
                                // Right provider is current, left provider is not; right provider goes first.
                                return 1;
                            }

                            // A missing start instant becomes the earliest possible date, so
                            // providers without one sort after those with one.
                            Date leftDateCreated = leftProvider.getStartInstant() != null ? leftProvider.getStartInstant() : new Date(Long.MIN_VALUE);
                            Date rightDateCreated = rightProvider.getStartInstant() != null ? rightProvider.getStartInstant() : new Date(Long.MIN_VALUE);
                            // The arguments are swapped to put the newest first: with left at
                            // 10:00 and right at 09:00, right.compareTo(left) is negative, so left
                            // comes first.
                            int dateCompareResult = rightDateCreated.compareTo(leftDateCreated);
                            if (dateCompareResult != 0) {
                                return dateCompareResult;
                            }
                            // getName returns "" for a null name, so this never sees null;
                            // String.compareTo is case-sensitive, so "Zoe" sorts before "adam".
                            return leftProvider.getName().compareTo(rightProvider.getName());
                        }
                        return 0;
                    }
                }));
        sortOrders.add(new CareTeamProviderList.SortOrder(R.id.wp_careteam_providerlist_filter_menu_sortby_name_item,
                context.getResources().getString(R.string.wp_care_team_sorting_name_option),
                new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        if (lhs instanceof EncounterSpecificListableProvider && rhs instanceof EncounterSpecificListableProvider) {
                            EncounterSpecificListableProvider leftProvider = (EncounterSpecificListableProvider) lhs;
                            EncounterSpecificListableProvider rightProvider = (EncounterSpecificListableProvider) rhs;
                            int featuredResult = EncounterSpecificListableProvider.compareFeatured(leftProvider, rightProvider);
                            if (featuredResult != 0) {
                                return featuredResult;
                            }

                            return leftProvider.getName().compareTo(rightProvider.getName());

                        }
                        return 0;
                    }
                }));
        sortOrders.add(new CareTeamProviderList.SortOrder(R.id.wp_careteam_providerlist_filter_menu_sortby_role_item,
                context.getResources().getString(R.string.wp_care_team_sorting_role_option),
                new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        if (lhs instanceof EncounterSpecificListableProvider && rhs instanceof EncounterSpecificListableProvider) {
                            EncounterSpecificListableProvider leftProvider = (EncounterSpecificListableProvider) lhs;
                            EncounterSpecificListableProvider rightProvider = (EncounterSpecificListableProvider) rhs;
                            int featuredResult = EncounterSpecificListableProvider.compareFeatured(leftProvider, rightProvider);
                            if (featuredResult != 0) {
                                return featuredResult;
                            }

                            // An empty role label sorts ahead of any non-empty one; ties fall
                            // through to the name.
                            int value = leftProvider.getRoleDisplayName(context).compareTo(rightProvider.getRoleDisplayName(context));
                            if (value != 0) {
                                return value;
                            }

                            return leftProvider.getName().compareTo(rightProvider.getName());
                        }
                        return 0;
                    }
                }));
        sortOrders.add(new CareTeamProviderList.SortOrder(R.id.wp_careteam_providerlist_filter_menu_sortby_most_recently_visited_item,
                context.getResources().getString(R.string.wp_care_team_sorting_most_recently_visited_option),
                new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        if (lhs instanceof EncounterSpecificListableProvider && rhs instanceof EncounterSpecificListableProvider) {
                            EncounterSpecificListableProvider leftProvider = (EncounterSpecificListableProvider) lhs;
                            EncounterSpecificListableProvider rightProvider = (EncounterSpecificListableProvider) rhs;
                            int featuredResult = EncounterSpecificListableProvider.compareFeatured(leftProvider, rightProvider);
                            if (featuredResult != 0) {
                                return featuredResult;
                            }

                            // Same newest-first rule as recency, but keyed on the last time in the
                            // room; a null time sorts after any real one.
                            Date leftDateCreated = leftProvider.getLastInRoom() != null ? leftProvider.getLastInRoom() : new Date(Long.MIN_VALUE);
                            Date rightDateCreated = rightProvider.getLastInRoom() != null ? rightProvider.getLastInRoom() : new Date(Long.MIN_VALUE);
                            int dateCompareResult = rightDateCreated.compareTo(leftDateCreated);
                            if (dateCompareResult != 0) {
                                return dateCompareResult;
                            }

                            return leftProvider.getName().compareTo(rightProvider.getName());
                        }

                        return 0;
                    }
                }));
        return sortOrders;
    }

    /**
     * These final fields are set only by Gson from JSON or by the Parcel constructor.
     */
    @SerializedName("IsFeatured")
    private final boolean _isFeatured;

    @SerializedName("FeaturePriority")
    private final int _featurePriority;

    @SerializedName("IsThereNow")
    private final boolean _thereNow;

    @SerializedName("WasAddedViaRTLS")
    private final boolean _wasAddedViaRTLS;

    /**
     * Gets whether or not this provider is featured.
     *
     * @return Whether or not this provider is featured.
     */
    public boolean isFeatured() {
        return _isFeatured;
    }

    /**
     * Two featured providers order by ascending priority, so priority 1 precedes priority 3 (1 - 3
     * = -2). A featured provider precedes an unfeatured one. Two unfeatured providers compare
     * equal, leaving the order to the caller's later keys.
     */
    private int compareFeaturePriority(EncounterSpecificListableProvider other) {
        if (_isFeatured && other._isFeatured) {
            return _featurePriority - other._featurePriority;
        }
        if (_isFeatured) {
            return -1;
        }
        if (other._isFeatured) {
            return 1;
        }
        return 0;
    }

    /**
     * Method to construct an instance of this item from a Parcel.
     *
     * @param in Parcel to construct item from.
     */
    public EncounterSpecificListableProvider(Parcel in) {
        // Superclass fields come first in the parcel; the four fields below follow in the order
        // writeToParcel uses.
        super(in);
        _isFeatured = in.readByte() != 0;
        _featurePriority = in.readInt();
        _thereNow = in.readByte() != 0;
        _wasAddedViaRTLS = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets whether or not the provider is physically present in the patients room.
     *
     * @return Whether or not the provider is physically present in the patients room.
     */
    public boolean isThereNow() {
        return _thereNow;
    }

    public boolean isAddedViaRTLS() {
        return _wasAddedViaRTLS;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields are written first so the Parcel constructor can read them back through
        // super(in).
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (_isFeatured ? 1 : 0));
        dest.writeInt(_featurePriority);
        dest.writeByte((byte) (_thereNow ? 1 : 0));
        dest.writeByte((byte) (_wasAddedViaRTLS ? 1 : 0));
    }
}
