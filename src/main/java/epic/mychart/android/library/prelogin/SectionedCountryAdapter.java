/*
 * Backs an expandable list with a map from state name to servers, using a sorted copy of the map's
 * keys as the group order so that each group position is first turned into a key and then into
 * that key's list. Group rows show the key and child rows show each server's organization name,
 * reusing the recycled view when one is given. Ids are plain positions.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The organizations of one country grouped by state, each state a section (sorted by name) with
 * its organizations as children.
 */
class SectionedCountryAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final HashMap<String, ArrayList<WebServer>> serversByState;
    private final ArrayList<String> states;

    SectionedCountryAdapter(Context context, HashMap<String, ArrayList<WebServer>> serversByState) {
        this.context = context;
        this.serversByState = serversByState;
        // The keys are copied once and sorted in String natural order, which is case-sensitive
        // ("Texas" sorts before "alabama"). The map itself is kept by reference, so keys added to
        // it later never become groups.
        this.states = new ArrayList<>(serversByState.keySet());
        Collections.sort(states);
    }

    @Override
    public int getGroupCount() {
        return states.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The position indexes the sorted key list, and that key then indexes the map: with states
        // [Iowa, Ohio], position 1 returns the size of Ohio's list.
        return serversByState.get(states.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return states.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return serversByState.get(states.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at zero in every group, so they repeat across groups; this is why
        // hasStableIds reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // With no recycled view, inflates the platform's single-line expandable item, whose text1
        // receives the state name.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getGroup(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // getChild returns Object, so the child is cast back to WebServer to read its organization
        // name.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(((WebServer) getChild(groupPosition, childPosition)).getOrganizationName());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
