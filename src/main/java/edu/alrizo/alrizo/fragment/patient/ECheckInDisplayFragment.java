/*
 * Reads an appointment from the arguments and shows its description. It also loads a barcode image
 * with Glide from an address that Urls builds from the patient id, the session id, the appointment
 * id and the check-in barcode value. Without an appointment, both views stay as inflated.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alrizo.patient.R;
import com.bumptech.glide.Glide;

import edu.alrizo.library.model.patient.Appointment;
import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.fragment.base.BaseFragment;

import java.util.Arrays;

/**
 * Shows a completed e-check-in ("APPOINTMENT"): the appointment and the check-in barcode, loaded
 * from the barcode service.
 */
public class ECheckInDisplayFragment extends BaseFragment<MobileResponse<?>> {

    /**
     * Null when no "APPOINTMENT" argument arrived.
     */
    public Appointment appointment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            appointment = arguments.getParcelable("APPOINTMENT");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_echeckin_display, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_echeckin);
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView descriptionTextView = view.findViewById(R.id.fragment_patient_echeckin_display_description_text_view);
        ImageView barcodeImageView = view.findViewById(R.id.fragment_patient_echeckin_display_barcode_image_view);
        if (appointment != null) {
            descriptionTextView.setText(appointment.getDescription());
            // The barcode image is asked for only with a signed-in patient and a barcode to show.
            if (appointment.getCheckIn() != null && appointment.getCheckIn().getBarcode() != null
                    && getCurrentPatient() != null && getCurrentIdentity() != null) {
                // The list order is the order in which Urls receives the four values for the
                // APPOINTMENT_BARCODE address.
                String barcodeUrl = Urls.McAppUrl.Companion.get(Urls.McAppUrl.APPOINTMENT_BARCODE, Arrays.asList(
                        getCurrentPatient().getId(), getCurrentIdentity().getSessionId(), appointment.getId(), appointment.getCheckIn().getBarcode()));
                // Glide.with(this) ties the request to this fragment's lifecycle, so the load is
                // cleared when the fragment is destroyed.
                Glide.with(this).load(barcodeUrl).into(barcodeImageView);
            }
        }
        return view;
    }
}
