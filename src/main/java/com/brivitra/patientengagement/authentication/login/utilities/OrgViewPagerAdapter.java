/*
 * Supplies ViewPager2 with one OrganizationCardFragment per organization, followed by an
 * AddOrgFragment when showAddOrg is set. Item ids stay stable because each orgId is given a number
 * once and stored in _orgIds, so reordering the list keeps each org's fragment; the add card
 * always has id -1. containsItem maps an id back to an orgId and checks it against the current
 * list, which lets FragmentStateAdapter discard fragments for orgs no longer present after
 * setOrgs.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.brivitra.patientengagement.authentication.login.fragments.AddOrgFragment;
import com.brivitra.patientengagement.authentication.login.fragments.OrganizationCardFragment;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgViewPagerAdapter extends FragmentStateAdapter {

    /**
     * Maps orgId to stable item id; entries are never removed, so an org that leaves the list and
     * returns gets its old id back.
     */
    private final @NonNull Map<String, Long> _orgIds = new HashMap<>();
    private List<OrganizationLogin> _orgs = null;
    private final boolean _showAddOrg;

    public OrgViewPagerAdapter(@NonNull Fragment fragment, boolean showAddOrg) {
        super(fragment);
        _showAddOrg = showAddOrg;
    }

    private long getIdForOrg(OrganizationLogin organizationLogin) {
        if (_orgIds.containsKey(organizationLogin.getOrgId())) {
            Long orgId = _orgIds.get(organizationLogin.getOrgId());
            if (orgId != null) {
                return orgId;
            } else {
                return -1;
            }
        }

        // create new index for org, incrementing from greatest existing index
        long maxIndex = 0L;
        // The next id is one more than the largest stored id, whatever the HashMap order: with ids
        // 0 and 2 stored, maxIndex ends at 3, and an empty map yields 0.
        for (String orgId : _orgIds.keySet()) {
            Long orgIndex = _orgIds.get(orgId);
            if (orgIndex != null && orgIndex >= maxIndex) {
                maxIndex = orgIndex + 1;
            }
        }
        _orgIds.put(organizationLogin.getOrgId(), maxIndex);

        return maxIndex;
    }

    @Override
    public boolean containsItem(long itemId) {
        // -1 is the add card's id and counts as present only while the add card is shown.
        if (_showAddOrg && itemId == -1) {
            return true;
        }
        // match index to orgId
        String orgId = null;
        for (String currentOrgId : _orgIds.keySet()) {
            Long index = _orgIds.get(currentOrgId);
            if (index != null) {
                if (index == itemId) {
                    orgId = currentOrgId;
                }
            }
        }
        // An id that was never assigned, or the lack of any list yet, marks the fragment as stale.
        if (orgId == null || _orgs == null) {
            return false;
        }

        // match orgId to org
        for (OrganizationLogin org : _orgs) {
            if (StringUtils.isEqual(org.getOrgId(),orgId)) {
                return true;
            }
        }

        // no org with matching id is currently stored
        return false;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        OrganizationLogin org = getOrgAtPosition(position);
        if (org == null) {
            return new AddOrgFragment();
        }
        // Passes true only for the first card.
        return OrganizationCardFragment.getInstance(org, position == 0);
    }

    @Override
    public int getItemCount() {
        if (_orgs == null) {
            return _showAddOrg ? 1 : 0;
        } else {
            return _orgs.size() + (_showAddOrg ? 1 : 0);
        }
    }

    @Override
    public long getItemId(int position) {
        OrganizationLogin org = getOrgAtPosition(position);
        if (org == null) {
            return -1;
        }
        return getIdForOrg(org);
    }

    /**
     * @return the org in the specified position of the view pager, or null if
     * positioned on the add card
     */
    public OrganizationLogin getOrgAtPosition(int position) {
        if (_orgs == null) {
            return null;
        }
        // Positions at or past the list size belong to the add card, so they return null.
        if (position < _orgs.size()) {
            return _orgs.get(position);
        }
        return null;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setOrgs(List<OrganizationLogin> orgs) {
        _orgs = orgs;
        notifyDataSetChanged();
    }
}
