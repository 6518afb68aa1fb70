/*
 * Fills the header row of a provider bio list for one encounter-specific provider. The constructor
 * looks up every child view once and keeps it in final fields, and bind writes content into them.
 * bind takes a theme color from the provider details and uses it for the photo, the featured pin
 * background, the last-in-room icon tint and the name, role and separator colors. Each optional
 * part (role, featured view, member status, last-in-room line, no-bio notice) is set to VISIBLE or
 * GONE on every call, so a reused holder keeps nothing from its previous provider.
 */
package com.brivitra.patientengagement.careteam.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * This class represents the view that shows the encounter-specific provider bio header.
 */

public class ProviderBioHeaderViewHolder extends RecyclerView.ViewHolder {
    private final ProviderImageView photoView;
    private final MyChartTextView nameText;
    private final MyChartTextView roleText;
    private final View separatorView;
    private final View featuredView;
    private final ImageView featuredImage;
    private final MyChartTextView memberStatusText;
    private final View lastInRoomTimeView;
    private final MyChartTextView lastInRoomTimeText;
    private final ImageView lastInRoomTimeImage;
    private final MyChartTextView noBioText;

    /**
     * Casts assume the inflated layout holds these ids with these view types; a mismatch throws
     * here rather than during bind.
     */
    public ProviderBioHeaderViewHolder(View itemView) {
        super(itemView);
        photoView = (ProviderImageView)itemView.findViewById(R.id.wp_careteam_providerbio_header_image);
        nameText = (MyChartTextView)itemView.findViewById(R.id.wp_careteam_providerbio_header_name);
        roleText = (MyChartTextView)itemView.findViewById(R.id.wp_careteam_providerbio_header_role);
        separatorView = (View)itemView.findViewById(R.id.wp_careteam_providerbio_header_separator);
        featuredView = (View)itemView.findViewById(R.id.wp_careteam_providerbio_header_featured_view);
        featuredImage = (ImageView)itemView.findViewById(R.id.wp_careteam_providerbio_header_featured_image);
        memberStatusText = (MyChartTextView)itemView.findViewById(R.id.wp_careteam_providerbio_header_member_status);
        lastInRoomTimeView = (View)itemView.findViewById(R.id.wp_careteam_providerbio_header_last_in_room_time_view);
        lastInRoomTimeText = (MyChartTextView)itemView.findViewById(R.id.wp_careteam_providerbio_header_last_in_room_time_text);
        lastInRoomTimeImage = (ImageView)itemView.findViewById(R.id.wp_careteam_providerbio_header_last_in_room_time_image);
        noBioText = (MyChartTextView)itemView.findViewById(R.id.wp_careteam_providerbio_no_bio_text_view);
    }

    /**
     * isFeatured and hasBio come from the caller, not from the details object, so the caller
     * decides the pin and the no-bio notice.
     */
    public void bind(EncounterSpecificProviderBioDetails providerBioDetails, boolean isFeatured, boolean hasBio, PatientContext patientContext) {
        // Get the theme color
        int backgroundColor = providerBioDetails.getBackgroundColor(photoView.getContext());

        // Set the image
        photoView.setProviderImage(providerBioDetails, providerBioDetails.getName(), patientContext, backgroundColor, 3);

        // Set the name
        nameText.setText(providerBioDetails.getName());

        // Set the role
        String role = providerBioDetails.getRoleDisplayName(roleText.getContext());
        // Null or whitespace-only role removes the line; VISIBLE is restored explicitly because an
        // earlier bind may have set GONE.
        if (!StringUtils.isNullOrWhiteSpace(role)) {
            roleText.setVisibility(View.VISIBLE);
            roleText.setText(role);
        } else {
            roleText.setVisibility(View.GONE);
        }

        // Set the featured view visible/not visible
        featuredView.setVisibility(isFeatured ? View.VISIBLE : View.GONE);

        // The pin is decoded and wrapped on every bind, even when the featured view is GONE, so
        // its background always matches the current provider's color.
        Bitmap bitmap = BitmapFactory.decodeResource(featuredImage.getResources(), R.drawable.wp_careteam_featured_provider_pin);
        CircularBitmapDrawable drawable = new CircularBitmapDrawable(featuredImage.getContext(), bitmap, ' ', backgroundColor, featuredImage.getResources().getColor(R.color.wp_White), 2.0f);
        featuredImage.setImageDrawable(drawable);

        // Set the member status
        String memberStatusLabel = providerBioDetails.getMemberStatusText(memberStatusText.getContext(), patientContext);
        // Member status text is shown only when non-blank and uses the Body font ramp.
        if (!StringUtils.isNullOrWhiteSpace(memberStatusLabel)) {
            memberStatusText.setVisibility(View.VISIBLE);
            memberStatusText.setText(memberStatusLabel);
            memberStatusText.setFontRamp(FontRamp.Body);
        } else {
            memberStatusText.setVisibility(View.GONE);
        }

        // Set the last in room label
        String lastInRoomText = providerBioDetails.getLastInRoomText(lastInRoomTimeText.getContext(), patientContext);
        // The whole last-in-room row, icon included, is hidden when there is no text; when shown,
        // the icon is tinted with the theme color.
        if (!StringUtils.isNullOrWhiteSpace(lastInRoomText)) {
            lastInRoomTimeView.setVisibility(View.VISIBLE);
            lastInRoomTimeText.setText(lastInRoomText);
            lastInRoomTimeImage.setColorFilter(backgroundColor);
            memberStatusText.setFontRamp(FontRamp.Subtle);
        } else {
            lastInRoomTimeView.setVisibility(View.GONE);
        }

        // The notice is the inverse of hasBio: shown only when the caller reports no bio.
        if (hasBio) {
            noBioText.setVisibility(View.GONE);
        } else {
            noBioText.setVisibility(View.VISIBLE);
        }
         // Styling
        nameText.setTextColor(backgroundColor);
        // Styling runs last, after content, and uses the same theme color computed at the top of
        // bind.
        separatorView.setBackgroundColor(backgroundColor);
        roleText.setTextColor(backgroundColor);
    }
}
