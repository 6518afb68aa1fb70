/*
 * Shows or hides a header row saying that some medications are hidden from proxies, and names
 * those proxies when a list is given. Each bind first resets the row to a non-clickable default,
 * then picks the label text by the number of proxies. Only with three or more names does it show
 * an info button and make the row clickable. A tap then runs HiddenProxiesClickListener, which
 * opens a dialog listing every proxy name, one per line.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.happeningsoon.R;

import java.util.List;

/**
 * Used to display a header when hidden medications are found
 */
public class HiddenMedicationsViewHolder extends RecyclerView.ViewHolder {

    private final MyChartTextView labelView;
    private final ImageView infoButton;

    public HiddenMedicationsViewHolder(View itemView) {
        super(itemView);
        labelView = (MyChartTextView) itemView.findViewById(R.id.event_details_hidden_medications_label);
        infoButton = (ImageView) itemView.findViewById(R.id.event_details_hidden_medications_info_button);
    }

    /**
     *
     * @param medicationsShould There should be a hidden medications header displayed.
     * @param hiddenProxies Can be null or empty.
     * @param brand Optional
     */
    public void bind(boolean medicationsShould, List<String> hiddenProxies, IPETheme brand) {
        // When no header is wanted, the whole item view collapses and the rest of the bind is
        // skipped.
        if (!medicationsShould) {
            this.itemView.setVisibility(View.GONE);
        } else {
            this.itemView.setVisibility(View.VISIBLE);
            if (brand != null) {
                this.itemView.setBackgroundColor(brand.getBrandedColor(this.itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
            Context context = this.itemView.getContext();
            //setup default cases
            infoButton.setVisibility(View.GONE);
            // RecyclerView reuses holders, so the info button, click listener and accessibility
            // click action from an earlier bind with three or more proxies are cleared first. The
            // switch below turns them back on only in that case.
            InstrumentationCallbacks.setOnClickListenerCalled(this.itemView, null);
            // The delegate removes the click action so screen readers do not announce the row as a
            // button while no dialog can be opened.
            this.itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                    info.setClickable(false);
                }
            });
            if (hiddenProxies != null && hiddenProxies.size() > 0) {
                //handle each case of Hidden Proxies names
                switch(hiddenProxies.size()) {
                    // The label depends on the count. One name fills the one-proxy string, two
                    // names fill the two-proxy string, and anything more passes the first name
                    // plus the number of the others; for example, five proxies give the first name
                    // and "4".
                    case 1:
                        labelView.setText(context.getString(R.string.wp_happening_soon_medication_hidden_from_one_proxy, hiddenProxies.get(0)));
                        break;
                    case 2:
                        labelView.setText(context.getString(R.string.wp_happening_soon_medication_hidden_from_two_proxies, hiddenProxies.get(0), hiddenProxies.get(1)));
                        break;
                    default:
                        labelView.setText(context.getString(R.string.wp_happening_soon_medication_hidden_from_more_than_two_proxies, hiddenProxies.get(0), String.valueOf(hiddenProxies.size() - 1)));
                        infoButton.setVisibility(View.VISIBLE);
                        // Only here does the row get a click listener and a clickable
                        // accessibility action, because only in this case are some names left out
                        // of the label. The listener stores the given list.
                        InstrumentationCallbacks.setOnClickListenerCalled(this.itemView, new HiddenProxiesClickListener(hiddenProxies));
                        this.itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                            @Override
                            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                                super.onInitializeAccessibilityNodeInfo(host, info);
                                info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                                info.setClickable(true);
                            }
                        });
                        break;
                }
            } else {
                //hidden from all proxies
                labelView.setText(R.string.wp_happening_soon_medications_hidden_all);
                // A null or empty list means the medications are hidden from all proxies, so there
                // is no info button and no listener.
                InstrumentationCallbacks.setOnClickListenerCalled(this.itemView, null);
            }

            // The tint is applied after the switch so it follows whatever visibility the switch
            // set. The brand's link color is used when a theme is given, and gray otherwise.
            if (infoButton.getVisibility() == View.VISIBLE) {
                if (brand != null) {
                    infoButton.setColorFilter(brand.getBrandedColor(this.itemView.getContext(), IPETheme.BrandedColor.LINK_COLOR));
                } else {
                    infoButton.setColorFilter(Color.GRAY);
                }
            }
        }
    }


    /**
     * Click handler that shows every hidden proxy name in a dialog.
     */
    public static class HiddenProxiesClickListener implements View.OnClickListener {
        private final List<String> proxies;
        public HiddenProxiesClickListener(List<String> proxies) {
            this.proxies = proxies;
        }
        @Override
        public void onClick(View v) {
            // A null view, context or list makes the tap do nothing. The message joins the names
            // with newlines, so three names give three lines, and OK only dismisses the dialog.
            if (v != null && v.getContext() != null && proxies != null) {
                Drawable hideProxyIcon = v.getContext().getDrawable(R.drawable.wp_schedule_hide_medications_icon);
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle(R.string.wp_happening_soon_medications_hidden_header);
                builder.setMessage(TextUtils.join("\n", proxies));
                builder.setIcon(hideProxyIcon);
                builder.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }
}
