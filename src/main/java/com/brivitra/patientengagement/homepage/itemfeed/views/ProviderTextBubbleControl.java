/*
 * Draws a message-preview bubble with sender name, preview text, an optional sent date and an
 * avatar, all colored from the view model's tab color. bind turns that color into a tint, a border
 * color blended halfway to white and a background blended 85% to white. It tints the bubble's
 * layer drawable and the tail drawables with these colors. It then picks the avatar: a person from
 * the patient context whose identifier matches the sender, or else the provider image. The avatar
 * not chosen is set INVISIBLE rather than GONE, so the avatar slot keeps its space.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.auxiliary.SessionHelper;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ProviderTextBubbleViewModel;

import java.util.List;

public class ProviderTextBubbleControl extends LinearLayout {

    protected ProviderImageView providerImage;
    protected PersonImageView personImage;
    protected MyChartTextView personName;
    protected MyChartTextView messagePreview;
    protected ImageView messageTail;
    protected ImageView messageTailBorder;
    protected View messageBackground;
    private MyChartTextView dateSent;
    public ProviderTextBubbleControl(Context context) {
        super(context);
    }

    /**
     * Looks up the child views by id; bind calls it when personName is still null, so the layout
     * must already be inflated under this view.
     */
    public void initViews() {
        providerImage = findViewById(R.id.wp_provider_photo);
        personImage = findViewById(R.id.wp_person_photo);
        personName = findViewById(R.id.wp_person_name);
        messagePreview = findViewById(R.id.wp_message_preview);
        messageTail = findViewById(R.id.wp_message_tail);
        messageTailBorder = findViewById(R.id.wp_message_tail_border);
        messageBackground = findViewById(R.id.wp_message_background);
        dateSent = findViewById(R.id.wp_date_sent);
    }

    public ProviderTextBubbleControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProviderTextBubbleControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(ProviderTextBubbleViewModel providerTextBubbleViewModel) {
        if (null == personName) {
            initViews();
        }
        // The tab color from the view model is resolved to a color int, which all the other colors
        // derive from.
        int tintColor = SessionHelper.getPersonColor(providerTextBubbleViewModel.getTabColor(), getContext());
        // blendARGB mixes each channel as c1*(1-ratio)+c2*ratio and truncates it; a tint of
        // 0xFFFF0000 gives a border of 0xFFFF7F7F at 0.5 and a background of 0xFFFFD8D8 at 0.85.
        int tailBorderColor = ColorUtils.blendARGB(tintColor, Color.WHITE, .5f);
        int tintBackgroundColor = ColorUtils.blendARGB(tintColor, Color.WHITE, .85f);

        personName.setText(providerTextBubbleViewModel.getPersonName());
        messagePreview.setText(providerTextBubbleViewModel.getMessagePreview());
        // The sent-date line is shown only when its text is not null or blank; otherwise it is
        // hidden and takes no space.
        if (!StringUtils.isNullOrWhiteSpace(providerTextBubbleViewModel.getDateSentDisplayText())) {
            dateSent.setText(providerTextBubbleViewModel.getDateSentDisplayText());
            dateSent.setVisibility(VISIBLE);
        } else {
            dateSent.setVisibility(GONE);
        }

        // mutate gives this bubble its own drawable state, so tinting it does not change other
        // views that load the same resource. Layer 0 takes the light background and layer 1 the
        // border color.
        LayerDrawable messageBackgroundDrawable = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.wp_message_bubble_oval).mutate();
        messageBackgroundDrawable.getDrawable(0).setTint(tintBackgroundColor);
        messageBackgroundDrawable.getDrawable(1).setTint(tailBorderColor);

        // The tail and its border are colored to match the bubble's fill and border, so the tail
        // looks joined to the bubble.
        Drawable messageTailDrawable = ContextCompat.getDrawable(getContext(),R.drawable.wp_hmp_new_tail);
        Drawable messageTailBorderDrawable = ContextCompat.getDrawable(getContext(),R.drawable.wp_hmp_new_tail_border);
        UiUtil.colorifyDrawable(messageTailDrawable, tintBackgroundColor);
        UiUtil.colorifyDrawable(messageTailBorderDrawable, tailBorderColor);

        //Pass in a colored drawable
        messageTail.setImageDrawable(messageTailDrawable);
        messageTailBorder.setImageDrawable(messageTailBorderDrawable);
        messageBackground.setBackground(messageBackgroundDrawable);

        String senderWprId = providerTextBubbleViewModel.getSenderWprId();
        // The patient-context lookup is tried only when the sender is flagged as a MyChart user
        // and has a non-null identifier.
        boolean validSenderWprId = providerTextBubbleViewModel.isSenderMyChartUser() && senderWprId != null;
        boolean personFromPatientContext = false;

        if(validSenderWprId) {
            List<IPEPerson> personList = providerTextBubbleViewModel.getPatientContext().getPersonList();
            if(personList != null) {
                // Null entries are skipped, identifiers match without regard to case, and the
                // first match wins.
                for (IPEPerson person : personList) {
                    // The messenger person WPR and the senderWprId in the message should match
                    if (person != null && senderWprId.equalsIgnoreCase(person.getIdentifier())) {
                        personFromPatientContext = true;
                        personImage.setPerson(person, 48, tailBorderColor);
                        break;
                    }
                }
            }
        }
        // Both avatars stay in the layout and one is INVISIBLE, so the bubble does not shift
        // between the two cases.
        if(personFromPatientContext) {
            providerImage.setVisibility(INVISIBLE);
            personImage.setVisibility(VISIBLE);
        } else {
            // Used when no person matched. The last argument is 1dp converted to pixels and
            // truncated to an int.
            providerImage.setProviderImage(providerTextBubbleViewModel.getPersonImage(), providerTextBubbleViewModel.getPersonName(), providerTextBubbleViewModel.getPatientContext(), tintBackgroundColor, tailBorderColor, (int) UiUtil.convertDPtoPX(getContext(),1f));
            personImage.setVisibility(INVISIBLE);
            providerImage.setVisibility(VISIBLE);
        }
    }
}
