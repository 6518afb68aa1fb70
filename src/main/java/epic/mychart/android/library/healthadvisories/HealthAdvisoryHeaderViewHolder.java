/*
 * Binds a section header row in a RecyclerView: the constructor looks up the header TextView once,
 * and each bind sets its text from a string resource and, when the current organization has a
 * theme, applies that theme's header text color. The padding variant binds first and then sets the
 * padding.
 */
package epic.mychart.android.library.healthadvisories;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;

/**
 * View holder for the list adapter, used primarily for displaying a header on a list.
 */
public class HealthAdvisoryHeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView headerText;

    public HealthAdvisoryHeaderViewHolder(View itemView) {
        super(itemView);

        headerText = (TextView) itemView.findViewById(R.id.wp_HealthAdvisories_Header);
    }

    public void bindTitle(int titleResource) {
        headerText.setText(titleResource);

        IPETheme currentTheme = ContextProvider.getThemeForCurrentOrganization();
        if (currentTheme != null) {
            headerText.setTextColor(currentTheme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    public void bindTitleWithPadding(int titleResource, int topPadding) {
        bindTitle(titleResource);
        // Left, right and bottom padding are set to zero here, which overrides any padding from
        // the layout.
        headerText.setPadding(0, topPadding, 0, 0);
    }
}
