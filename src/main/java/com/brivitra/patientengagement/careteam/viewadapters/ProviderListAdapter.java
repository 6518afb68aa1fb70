/*
 * Flattens a CareTeamProviderList into one RecyclerView list that mixes String section headers
 * with provider items. setProviderModel rebuilds that list as pinned, visible and room sections,
 * removing pinned providers from the other two, and getItemViewType tells headers from providers
 * by checking for String. With a GridLayoutManager, headers span the full row and each provider
 * takes one cell. Header text switches to a nickname form when the patient context is a proxy with
 * a non-blank nickname.
 */
package com.brivitra.patientengagement.careteam.viewadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.CareTeamProviderList;
import com.brivitra.patientengagement.careteam.models.ProviderListItem;
import com.brivitra.patientengagement.careteam.views.ListItemViewHolder;
import com.brivitra.patientengagement.careteam.views.ProviderListItemViewHolder;
import com.brivitra.patientengagement.careteam.views.SectionHeaderViewHolder;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ProviderListAdapter extends RecyclerView.Adapter<ListItemViewHolder> {
    private final PatientContext patientContext;
    private CareTeamProviderList providerModel;
    /**
     * Header rows use 0 and provider rows use 1; onCreateViewHolder rejects any other value.
     */
    private static int providerViewType = 1;
    private static int sectionHeaderViewType = 0;
    private final View.OnClickListener itemClickListener;
    private final Context context;
    private GridLayoutManager gridLayoutManager;
    /**
     * Holds String headers and provider objects in display order; each model change replaces it
     * rather than clearing it.
     */
    private List items;

    public ProviderListAdapter(PatientContext patientContext, View.OnClickListener itemClickListener, RecyclerView.LayoutManager layoutManager, Context context) {
        this.patientContext = patientContext;
        this.itemClickListener = itemClickListener;
        this.items = new ArrayList<>();
        this.context = context;

        // Span lookup is applied only for a grid layout manager; other layout managers get no span
        // lookup from this adapter.
        gridLayoutManager = null;
        if (layoutManager instanceof GridLayoutManager) {
            gridLayoutManager = (GridLayoutManager) layoutManager;
        }
    }

    /**
     * The functionality currently supports 3 lists: currently in your room, standard care team, and added via RTLs
     */
    public void setProviderModel(CareTeamProviderList model) {
        this.providerModel = model;
        // A fresh list is built first, so a null model leaves the adapter with no rows.
        this.items = new ArrayList<>();

        if (providerModel == null) {
            notifyDataSetChanged();
            return;
        }

        ArrayList pinnedProviders = providerModel.getPinnedProviders();
        // Pinned providers also sit in the visible or room list, so they are removed there and
        // appear only once, in the first section.
        ArrayList<ProviderListItem> visibleProviders = providerModel.excludePinnedProviders(providerModel.getVisibleProviders());
        ArrayList<ProviderListItem> currentRoomProviders = providerModel.excludePinnedProviders(providerModel.getCurrentRoomProviders());

        boolean doesNotHavePinnedProviders = pinnedProviders.isEmpty();
        boolean doesNotHaveVisibleProviders = visibleProviders.isEmpty();
        boolean doesNotHaveCurrentRoomProviders = currentRoomProviders.isEmpty();

        if (!doesNotHavePinnedProviders) {
            items.add(getCurrentRoomHeaderText());
            items.addAll(pinnedProviders);
        }
        if (!doesNotHaveVisibleProviders) {
            // The standard header appears only when another section exists. Example: visible [A,
            // B] alone gives [A, B], while pinned [P] plus visible [A] gives [room header, P,
            // standard header, A].
            if(!doesNotHavePinnedProviders || !doesNotHaveCurrentRoomProviders) {
                items.add(getStandardCareTeamHeaderText());
            }
            items.addAll(visibleProviders);
        }
        if (!doesNotHaveCurrentRoomProviders) {
            items.add(getRtlsHeaderText());
            items.addAll(currentRoomProviders);
        }

        if (gridLayoutManager != null) {
            applySpanSizeLookup();
        }

        notifyDataSetChanged();
    }

    public List getItems() {
        // Returns the adapter's own list, not a copy, so a caller's changes alter what the adapter
        // reads.
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a String is treated as a provider row.
        if (items.get(position) instanceof String) {
            return sectionHeaderViewType;
        } else {
            //Assuming anything is a providermodel
            return providerViewType;
        }
    }


    /**
     * The lookup reads the items field each time it is asked, so it follows later replacements of
     * the list. Example: with a span count of 2, a header takes 2 cells and each provider takes 1.
     */
    private void applySpanSizeLookup() {
        if (gridLayoutManager != null && providerModel != null) {
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (providerModel != null && items.get(position) instanceof String) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }
    @Override
    public ListItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        if (viewType == sectionHeaderViewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_careteam_sectionheader, parent, false);
            return new SectionHeaderViewHolder(v);
        } else if (viewType == providerViewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_careteam_providerlist_item, parent, false);
            // Every provider row shares the one click listener, registered through
            // InstrumentationCallbacks.
            InstrumentationCallbacks.setOnClickListenerCalled(v, itemClickListener);
            // The show-all flag is read when the holder is created, not on bind; with no model,
            // the holder gets true.
            if (providerModel != null) {
                return new ProviderListItemViewHolder(v, providerModel.isShowAllProviders());
            } else {
                return new ProviderListItemViewHolder(v, true);
            }
        } else {
            throw new IllegalArgumentException("Unexpected viewType parameter");
        }
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder holder, int position) {
        // The holder receives either a header String or a provider item, matching the view type
        // chosen for this position.
        holder.bind(items.get(position), patientContext);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private String getHeaderText(int nicknameHeaderStringResId, int headerStringResId) {
        // The nickname resource is used only when the context is a proxy, a patient is present,
        // and its nickname is not null or whitespace; the nickname then fills the resource's
        // format argument. Otherwise the plain resource is used.
        boolean isProxy = false;
        String nickname = null;

        if (patientContext.isPatientProxy() && patientContext.getPatient() != null) {
            nickname = patientContext.getPatient().getNickname();
            isProxy = !StringUtils.isNullOrWhiteSpace(nickname);
        }

        if (isProxy) {
            return context.getString(nicknameHeaderStringResId, nickname);
        } else {
            return context.getString(headerStringResId);
        }
    }
    private String getCurrentRoomHeaderText() {
        return getHeaderText(R.string.wp_care_team_list_providers_currently_in_room_header_proxy, R.string.wp_care_team_list_providers_currently_in_room_header);
    }
    private String getRtlsHeaderText() {
        return getHeaderText(R.string.wp_care_team_list_providers_added_via_rtls_header_proxy, R.string.wp_care_team_list_providers_added_via_rtls_header);
    }

    private String getStandardCareTeamHeaderText() {
        return getHeaderText(R.string.wp_care_team_list_providers_standard_care_team_header_proxy, R.string.wp_care_team_list_providers_standard_care_team_header);
    }
}
