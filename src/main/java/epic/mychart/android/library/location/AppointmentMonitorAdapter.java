/*
 * Binds a list of MonitoredForArrivalAppointment objects to debug rows, each inflated from
 * wp_apt_monitoring_debug_list_item. For each row it picks one of three region layouts. Beacon
 * UUID, major and minor are shown when LocationUtil.hasMonitoredAddress holds; geofence latitude,
 * longitude and radius when the coordinates are valid and a geofence exists; blank labels
 * otherwise. Arrival window times, csn and org id are then shown for every non-null appointment,
 * with displayValue turning empty text into "None".
 */
package epic.mychart.android.library.location;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.List;

/**
 * The adapter that populates the debug list of appointments monitored for arrival.
 */

public class AppointmentMonitorAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, and getItemCount reads its size directly, so if the list changes the
     * adapter must be notified before RecyclerView sees it.
     */
    private @NonNull List appointments;

    public AppointmentMonitorAdapter(@NonNull List appointments) {
        this.appointments = appointments;
    }

    @Override
    public AppointmentMonitorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, because
        // RecyclerView attaches it itself. The root must be a ViewGroup, or the cast throws.
        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_apt_monitoring_debug_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder here comes from onCreateViewHolder, so the cast to this adapter's
        // ViewHolder holds, and the call goes on to the typed overload below.
        onBindViewHolder((ViewHolder) holder, position);
    }

    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A position past the end of the list leaves the holder unchanged instead of throwing.
        if (position < appointments.size()) {
            // Every list element must be a MonitoredForArrivalAppointment, or this cast throws
            // ClassCastException.
            MonitoredForArrivalAppointment appointment = (MonitoredForArrivalAppointment) appointments.get(position);

            // A null element leaves the holder showing whatever its previous row set.
            if (appointment != null) {
                // The beacon check comes first, so an appointment that has both a monitored
                // address and valid coordinates is shown as a beacon.
                if (LocationUtil.hasMonitoredAddress(appointment)) {
                    holder.regionIcon.setImageResource(R.drawable.wp_icon_bluetooth);
                    holder.firstLabel.setText("UUID");
                    holder.secondLabel.setText("Major Value");
                    holder.thirdLabel.setText("Minor Value");

                    holder.firstValue.setText(displayValue(appointment.getIBeaconUuid()));
                    holder.secondValue.setText(displayValue(appointment.getIBeaconMajor()));
                    holder.thirdValue.setText(displayValue(appointment.getIBeaconMinor()));
                } else if (LocationUtil.hasValidCoordinates(appointment) && appointment.getGeofence() != null) {
                    holder.regionIcon.setImageResource(R.drawable.wp_icon_location);
                    holder.firstLabel.setText("Latitude");
                    holder.secondLabel.setText("Longitude");
                    holder.thirdLabel.setText("Radius");

                    // The geofence values are turned into text with String.valueOf before being
                    // shown.
                    holder.firstValue.setText(displayValue(String.valueOf(appointment.getGeofence().getLatitude())));
                    holder.secondValue.setText(displayValue(String.valueOf(appointment.getGeofence().getLongitude())));
                    holder.thirdValue.setText(displayValue(String.valueOf(appointment.getGeofence().getRadius())));
                } else {
                    // With no usable region the identifier fields are cleared so a recycled
                    // holder shows nothing from its previous row.
                    holder.regionIcon.setImageDrawable(null);
                    holder.firstLabel.setText("");
                    holder.secondLabel.setText("");
                    holder.thirdLabel.setText("");

                    // displayValue(null) gives "None", so the value columns read "None" under
                    // empty labels.
                    holder.firstValue.setText(displayValue(null));
                    holder.secondValue.setText(displayValue(null));
                    holder.thirdValue.setText(displayValue(null));
                }

                // toString is called directly, so both window times must be non-null for the row
                // to bind.
                holder.windowStartValue.setText(displayValue(appointment.getArrivalWindowStartTime().toString()));
                holder.windowEndValue.setText(displayValue(appointment.getArrivalWindowEndTime().toString()));
                holder.csnValue.setText(displayValue(appointment.getCsn()));
                holder.orgIdValue.setText(displayValue(appointment.getOrgId()));
            }
        }
    }

    /**
     * When TextUtil.isEmpty reports the value empty, "None" is shown instead; for example "abc"
     * stays "abc".
     */
    private String displayValue(String value) {
        return (TextUtil.isEmpty(value) ? "None" : value);
    }

    @Override
    public int getItemCount() {
        return appointments.size();
    }

    /**
     * Caches the row's views once per inflated row, so binding does not search the view tree
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView regionIcon;
        TextView firstLabel;
        TextView firstValue;
        TextView secondLabel;
        TextView secondValue;
        TextView thirdLabel;
        TextView thirdValue;
        TextView windowStartValue;
        TextView windowEndValue;
        TextView csnValue;
        TextView orgIdValue;

        /**
         * Each id must exist in the inflated layout; otherwise findViewById returns null and the
         * first setText on that field in binding throws.
         */
        public ViewHolder(ViewGroup itemView) {
            super(itemView);
            regionIcon = itemView.findViewById(R.id.wp_regionmonitor_regiontypeicon);
            firstLabel = itemView.findViewById(R.id.wp_regionmonitor_firstidentifier_label);
            firstValue = itemView.findViewById(R.id.wp_regionmonitor_firstidentifier_value);
            secondLabel = itemView.findViewById(R.id.wp_regionmonitor_secondidentifier_label);
            secondValue = itemView.findViewById(R.id.wp_regionmonitor_secondidentifier_value);
            thirdLabel = itemView.findViewById(R.id.wp_regionmonitor_thirdidentifier_label);
            thirdValue = itemView.findViewById(R.id.wp_regionmonitor_thirdidentifier_value);
            windowStartValue = itemView.findViewById(R.id.wp_regionmonitor_windowstarttime_value);
            windowEndValue = itemView.findViewById(R.id.wp_regionmonitor_windowendime_value);
            csnValue = itemView.findViewById(R.id.wp_regionmonitor_CSN_value);
            orgIdValue = itemView.findViewById(R.id.wp_regionmonitor_orgid_value);
        }
    }
}
