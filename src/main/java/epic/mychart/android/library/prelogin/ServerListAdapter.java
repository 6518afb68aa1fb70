/*
 * Keeps two lists: allServers, which the filter searches, and shownServers, which the list
 * displays. getCount, getItem and getView all read shownServers, so positions always refer to the
 * filtered list. A filter builds a new match list in performFiltering, and publishResults swaps it
 * in as shownServers. setServers resets both fields to one fresh copy and shows everything.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The organizations of WebServerListActivity's flat list: each row shows the organization's name
 * and, when showLocation is set, its states; the filter keeps those whose name contains the
 * search text.
 */
class ServerListAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private final boolean showLocation;
    private List<WebServer> allServers;
    private List<WebServer> shownServers;

    ServerListAdapter(Context context, ArrayList<WebServer> servers, boolean showLocation) {
        this.context = context;
        this.showLocation = showLocation;
        // The constructor keeps the caller's list itself for both fields, while setServers copies.
        this.allServers = servers;
        this.shownServers = servers;
    }

    /**
     * Replaces the servers, all shown.
     */
    void setServers(List<WebServer> servers) {
        allServers = new ArrayList<>(servers);
        // Both fields point at the same copy, so the full list shows until a filter result is
        // published.
        shownServers = allServers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shownServers.size();
    }

    @Override
    public WebServer getItem(int position) {
        return shownServers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in shownServers, so after filtering the same id can name a different
        // server.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        WebServer server = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(server.getOrganizationName());
        TextView location = row.findViewById(android.R.id.text2);
        String[] states = server.getStates();
        // The second line shows only when showLocation is set and states is non-empty, e.g. {"WI",
        // "MN"} shows "WI, MN". Visibility is set in both branches because recycled rows keep
        // their last state.
        if (showLocation && states != null && states.length > 0) {
            location.setText(TextUtils.join(", ", states));
            location.setVisibility(View.VISIBLE);
        } else {
            location.setVisibility(View.GONE);
        }
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint becomes the empty string, which every non-null name contains,
                // so all named servers match. Trimming and lowercasing in the default locale let "
                // Mercy " match "Mercy Health".
                String search = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                ArrayList<WebServer> matches = new ArrayList<>();
                // Each search starts from allServers, not the previous result, and a server with a
                // null name never matches.
                for (WebServer server : allServers) {
                    String name = server.getOrganizationName();
                    if (name != null && name.toLowerCase(Locale.getDefault()).contains(search)) {
                        matches.add(server);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the shown list is replaced; allServers stays whole, so a later, shorter
                // search can widen the results again.
                shownServers = (List<WebServer>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
