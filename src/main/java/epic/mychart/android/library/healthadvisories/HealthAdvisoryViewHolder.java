/*
 * Holds the views of one advisory row and fills them in bind, which also keeps the title, status
 * text, last-done text and advisory ID in fields. When the row offers mark-complete, a click on
 * the mark-complete area reads those fields to build an intent for
 * HealthAdvisoryMarkCompleteActivity and starts it for a result from the hosting activity. So bind
 * must run before any click, and a recycled holder clicks with whatever values its latest bind
 * stored.
 */
package epic.mychart.android.library.healthadvisories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.TextUtil;

/**
 * View Holder for HealthAdvisory items
 */
public class HealthAdvisoryViewHolder extends RecyclerView.ViewHolder {

    /**
     * Kept only so the click listener can read the values of the latest bind.
     */
    private String advisoryId;
    private String statusText;
    private String title;
    private String lastDone;

    private TextView titleView;
    private TextView statusView;
    private TextView lastDoneView;
    private TextView markCompleteButton;

    private ImageView markCompleteIcon;

    private LinearLayout markCompleteRoot;

    private View separator;

    /**
     * Creates a new HealthAdvisoryViewHolder
     *
     * @param itemView The base View of the HealthAdvisoryViewHolder
     */
    public HealthAdvisoryViewHolder(View itemView) {
        super(itemView);

        // Each child is looked up once per holder, so binding a recycled row needs no further view
        // search.
        titleView = (TextView) itemView.findViewById(R.id.wp_title_view);
        lastDoneView = (TextView) itemView.findViewById(R.id.wp_lastdone_view);
        statusView = (TextView) itemView.findViewById(R.id.wp_status_view);
        markCompleteRoot = (LinearLayout) itemView.findViewById(R.id.wp_advisory_mark_complete_root);
        markCompleteButton = (TextView) itemView.findViewById(R.id.wp_advisory_mark_complete_button);
        markCompleteIcon = (ImageView) itemView.findViewById(R.id.wp_advisory_mark_complete_icon);
        separator = itemView.findViewById(R.id.wp_advisory_separator);
    }

    /**
     * Binds values to their corresponding items
     *
     * @param title          The title of the advisory
     * @param lastDoneText   The lastdone text of the advisory
     * @param statusText     The status text of the advisory
     * @param color          The status text color of the advisory
     * @param advisoryId     The ID of the advisory
     * @param action         The actions for the advisory
     */
    public void bind(String title, String lastDoneText, String statusText, int color, String advisoryId, HealthAdvisoryUtils.HealthAdvisoryActions action) {
        this.title = title;
        this.statusText = statusText;
        this.lastDone = lastDoneText;
        this.advisoryId = advisoryId;

        titleView.setText(title);
        statusView.setTextColor(color);

        statusView.setText(this.statusText);

        // Empty last-done text, as judged by TextUtil.isEmpty, hides the view with GONE so it
        // takes no space, and clears text a recycled row may still show.
        if (!TextUtil.isEmpty(this.lastDone)) {
            lastDoneView.setText(this.lastDone);
            lastDoneView.setVisibility(View.VISIBLE);
        } else {
            lastDoneView.setText("");
            lastDoneView.setVisibility(View.GONE);
        }

        // A null action leaves the separator and mark-complete views in whatever visibility the
        // layout or an earlier bind gave them.
        if (action != null) {
            switch (action) {
                case MARK_COMPLETE_AVAILABLE:
                    separator.setVisibility(View.VISIBLE);
                    markCompleteRoot.setVisibility(View.VISIBLE);
                    markCompleteIcon.setVisibility(View.VISIBLE);
                    markCompleteButton.setVisibility(View.VISIBLE);
                    // A new listener is set on every bind; it reads the holder's fields when
                    // clicked, not when set.
                    markCompleteRoot.setOnClickListener(new MarkCompleteClickListener());
                    markCompleteRoot.setClickable(true);

                    // Tinting runs only when the current organization has a theme; otherwise the
                    // icon and button keep their existing colors.
                    IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
                    if (theme != null) {
                        UiUtil.colorifyDrawable(itemView.getContext(), markCompleteIcon.getDrawable());
                        markCompleteButton.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.TINT_COLOR));
                    }
                    break;
                default:
                    // Any other action hides the separator and the mark-complete root, leaving the
                    // icon and button visibility settings as they were.
                    separator.setVisibility(View.GONE);
                    markCompleteRoot.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * An inner, non-static class so that onClick reads the enclosing holder's title, status,
     * last-done and ID fields at click time.
     */
    public class MarkCompleteClickListener implements View.OnClickListener {
        private MarkCompleteClickListener() {}

        @Override
        public void onClick(View view) {
            // The view's context is cast to Activity to start the screen for a result with request
            // code 1, so the row must be shown inside an Activity context.
            Context context = view.getContext();
            Intent intent = HealthAdvisoryMarkCompleteActivity.newIntentIfAvailable(context, title, statusText, lastDone, advisoryId);
            ((Activity)context).startActivityForResult(intent, 1);
        }
    }
}
