/*
 * Binds one care-team list row for either an encounter-specific provider or an outpatient
 * provider, choosing the branch by the item's runtime type. bind first resets the icons to
 * INVISIBLE and fills the role line, then the branch sets the name color, the active or inactive
 * status, the photo, the featured pin or external-organization badge and the hidden marker, and
 * collects accessibility text. Finally it sets the name and joins the collected pieces into the
 * row's content description. showInactive, fixed at construction, decides whether an active
 * encounter provider keeps an empty status line. learnMoreText is null-checked because the layout
 * may lack it.
 */
package com.brivitra.patientengagement.careteam.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider;
import com.brivitra.patientengagement.careteam.models.OrganizationInfo;
import com.brivitra.patientengagement.careteam.models.OutpatientProvider;
import com.brivitra.patientengagement.careteam.models.ProviderListItem;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class ProviderListItemViewHolder extends ListItemViewHolder {
    private final ProviderImageView photoView;
    private final ImageView iconView;
    private final MyChartTextView nameText;
    private final MyChartTextView roleLine1Text;
    private final MyChartTextView roleLine2Text;
    private final MyChartTextView inactiveStatusText;
    private final MyChartTextView learnMoreText;
    private final ImageView hiddenProviderIcon;
    /**
     * Only affects encounter-specific rows, where it keeps the empty status line for active
     * providers.
     */
    private final boolean showInactive;

    @Override
    public void bind(Object item, PatientContext context) {
        // Recycled holders reuse views, so both icons start INVISIBLE (space kept) and only the
        // branches below make them visible.
        iconView.setVisibility(View.INVISIBLE);
        hiddenProviderIcon.setVisibility(View.INVISIBLE);

        // Items that are not ProviderListItem return after the icon reset; the other views keep
        // whatever the last bind set.
        ProviderListItem providerListItem = (item instanceof ProviderListItem) ? (ProviderListItem)item : null;
        // If it's not a ProviderListItem, then this viewHolder should not be bound to this item...
        // do nothing.
        if (providerListItem == null) {
            return;
        }

        // Set up the role text
        String role = providerListItem.getRoleDisplayName(roleLine1Text.getContext());
        // Every description piece defaults to empty, and appendDescription skips empty strings, so
        // pieces no branch sets add nothing.
        String inactiveDescriptionText = "";
        String roleLabel = "";
        if (!StringUtils.isNullOrWhiteSpace(role)) {
            roleLine1Text.setText(role);
            roleLabel = "";
        } else {
            roleLine1Text.setText("");
        }

        String featuredAccessibilityDescription = "";
        String externalOrgAccessibilityDescription = "";
        String clickToEnterAccessibilityDescription = "";
        String clickToEnterText = "";
        if (providerListItem instanceof EncounterSpecificListableProvider) {
            EncounterSpecificListableProvider provider = (EncounterSpecificListableProvider)providerListItem;
            int backgroundColor = provider.getBackgroundColor(photoView.getContext());

            // Style the foreground
            nameText.setTextColor(backgroundColor);

            // A provider counts as active when current or when a last-in-room value exists.
            boolean isActive = provider.isCurrent() || provider.getLastInRoom() != null;

            // Made visible first; an active provider gets empty text and loses the line only when
            // showInactive is false.
            inactiveStatusText.setVisibility(View.VISIBLE);
            if (isActive) {
                roleLine1Text.setFontRamp(FontRamp.Body);
                inactiveStatusText.setText("");
                if (!showInactive) inactiveStatusText.setVisibility(View.GONE);
            } else {
                roleLine1Text.setFontRamp(FontRamp.Subtle);
                inactiveStatusText.setText(R.string.wp_care_team_member_inactive);
                inactiveDescriptionText = inactiveStatusText.getResources().getString(R.string.wp_care_team_member_inactive_accessibility);
            }

            roleLine2Text.setText("");
            roleLine2Text.setVisibility(View.GONE);

            // Display the image
            photoView.setProviderImage(provider, provider.getName(), context, backgroundColor, 3);

            // Inactive providers' photos are drawn at 70% opacity; active ones at full opacity.
            double imageAlpha = isActive ? 1 : 0.7;
            photoView.setAlpha((float) imageAlpha);

            // Non-featured providers leave the icon INVISIBLE from the reset at the top of bind.
            if (provider.isFeatured()) {
                Bitmap bitmap = BitmapFactory.decodeResource(iconView.getResources(), R.drawable.wp_careteam_featured_provider_pin);
                CircularBitmapDrawable drawable = new CircularBitmapDrawable(iconView.getContext(), bitmap, ' ', backgroundColor, iconView.getResources().getColor(R.color.wp_White), 2.0f);
                iconView.setImageDrawable(drawable);
                featuredAccessibilityDescription = iconView.getResources().getString(R.string.wp_care_team_member_featured_accessibility);
                iconView.setVisibility(View.VISIBLE);
            }

            // Set up the learn more text
            if (learnMoreText != null) {
                learnMoreText.setText(R.string.wp_care_team_item_about_me_label);
                clickToEnterText = learnMoreText.getResources().getString(R.string.wp_care_team_member_show_bio_accessibility);
                clickToEnterAccessibilityDescription = clickToEnterText;
            }
        } else if (providerListItem instanceof OutpatientProvider) {
            OutpatientProvider provider = (OutpatientProvider)providerListItem;
            // Outpatient rows use black for the name instead of a theme color.
            nameText.setTextColor(nameText.getContext().getResources().getColor(R.color.wp_Black));
            roleLine1Text.setFontRamp(FontRamp.Body);
            roleLine2Text.setFontRamp(FontRamp.Body);
            roleLine2Text.setVisibility(View.VISIBLE);
            String specialty = provider.getSpecialtyName();
            if (!StringUtils.isNullOrWhiteSpace(roleLine1Text.getText())) {
                roleLine2Text.setText(specialty);
            } else {
                roleLine1Text.setText(specialty);
                roleLine2Text.setText("");
            }

            inactiveStatusText.setVisibility(View.GONE);
            // Unlike encounter rows, no color or alpha argument is passed to the photo, and the
            // alpha is reset to full because a recycled holder may have been dimmed.
            photoView.setProviderImage(provider, provider.getName(), context);
            photoView.setAlpha(1);

            if (provider.isExternalOrganization()) {
                OrganizationInfo[] orgList = provider.getOrganizations();
                // The generic external badge is used when the organization list is null or
                // ImageLoader declines organization logos.
                if (orgList != null && ImageLoader.shouldUseOrgLogoCE(ContextProvider.get().getContext())) {
                    // Exactly one organization uses that organization; zero or several pass an
                    // empty OrganizationInfo, so no single organization's logo is chosen.
                    OrganizationInfo orgInfo = (orgList.length == 1) ? provider.getOrganization() : new OrganizationInfo();

                    //set the image view with organization logo if available else just use default image
                    ImageLoader.displayOrganizationLogo(photoView.getContext(), orgInfo, iconView);
                } else {
                    iconView.setImageDrawable(iconView.getResources().getDrawable(com.brivitra.patientengagement.core.R.drawable.wp_external_data_badge));
                }

                // The announcement names the organization only for exactly one organization;
                // otherwise it uses the generic external text.
                if (orgList != null && orgList.length == 1) {
                    externalOrgAccessibilityDescription = iconView.getResources().getString(R.string.wp_care_team_member_external_name_accessibility, provider.getOrganization().getOrganizationName());
                } else {
                    externalOrgAccessibilityDescription = iconView.getResources().getString(R.string.wp_care_team_member_external_accessibility);
                }

                iconView.setVisibility(View.VISIBLE);
            }

            // A hidden provider's label comes from the marker's content description and is placed
            // first in the row description.
            if (provider.isHidden()) {
                hiddenProviderIcon.setImageDrawable(hiddenProviderIcon.getResources().getDrawable(R.drawable.wp_eye_crossed_out));
                hiddenProviderIcon.setVisibility(View.VISIBLE);
                roleLabel = hiddenProviderIcon.getContentDescription().toString();
            } else {
                roleLabel = "";
            }

            if (learnMoreText != null) {
                learnMoreText.setText(R.string.wp_care_team_item_see_more_label);
                clickToEnterText = learnMoreText.getResources().getString(R.string.wp_care_team_member_show_bio_accessibility);
                clickToEnterAccessibilityDescription = clickToEnterText;
            }
        }

        nameText.setText(providerListItem.getName());
        StringBuilder featuredStringBuilder = new StringBuilder();
        appendDescription(featuredStringBuilder, roleLabel);
        appendDescription(featuredStringBuilder, providerListItem.getName());
        appendDescription(featuredStringBuilder, roleLine1Text.getText().toString());
        appendDescription(featuredStringBuilder, roleLine2Text.getText().toString());
        appendDescription(featuredStringBuilder, featuredAccessibilityDescription);
        appendDescription(featuredStringBuilder, inactiveDescriptionText);
        appendDescription(featuredStringBuilder, externalOrgAccessibilityDescription);
        appendDescription(featuredStringBuilder, clickToEnterAccessibilityDescription);
        itemView.setContentDescription(featuredStringBuilder);
    }

    /**
     * Appends the text and a trailing space and newline only when both arguments are non-null and
     * the text is non-empty; otherwise it does nothing.
     */
    private void appendDescription(StringBuilder descriptionBuilder, String textToAppend) {
        if(descriptionBuilder != null && textToAppend != null && !textToAppend.isEmpty()) {
            descriptionBuilder.append(textToAppend);
            descriptionBuilder.append(" \n");
        }
    }

    /**
     * showInactive is stored first; all child views are looked up once here and reused on every
     * bind.
     */
    public ProviderListItemViewHolder(View itemView, boolean showInactive) {
        super(itemView);
        this.showInactive = showInactive;
        this.photoView = (ProviderImageView)itemView.findViewById(R.id.wp_careteam_providerlist_item_image);
        this.iconView = (ImageView) itemView.findViewById(R.id.wp_careteam_providerlist_item_icon);
        this.nameText = (MyChartTextView) itemView.findViewById(R.id.wp_careteam_providerlist_item_name);
        this.roleLine1Text = (MyChartTextView) itemView.findViewById(R.id.wp_careteam_providerlist_item_role_line1);
        this.roleLine2Text = (MyChartTextView) itemView.findViewById(R.id.wp_careteam_providerlist_item_role_line2);
        this.inactiveStatusText = (MyChartTextView) itemView.findViewById(R.id.wp_careteam_providerlist_item_inactive_status);
        this.learnMoreText = (MyChartTextView) itemView.findViewById(R.id.wp_careteam_providerlist_learn_more_button);
        this.hiddenProviderIcon = (ImageView) itemView.findViewById(R.id.wp_careteam_providerlist_item_hidden_provider_icon);
    }
}
