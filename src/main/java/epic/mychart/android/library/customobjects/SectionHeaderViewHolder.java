/*
 * Shows a section header in a RecyclerView row. The constructor finds the header TextView and
 * applies the organization theme's header text color. The setters then set the text and the top
 * padding.
 */
package epic.mychart.android.library.customobjects;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;

public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView headerView;

    public void setHeaderText(String text) {
        setHeaderTextWithPadding(text, 0);
    }

    public void setHeaderTextWithDefaultPadding(String text, Context context) {
        // getDimension returns the value already converted to pixels as a float, so it is rounded
        // for setPadding; for example 15.6 becomes 16.
        final float paddingDp = context.getResources().getDimension(R.dimen.wp_general_padding);
        final int padding = Math.round(paddingDp);
        setHeaderTextWithPadding(text, padding);
    }

    public void setHeaderTextWithPadding(String text, int padding) {
        headerView.setText(text);
        // Left, right and bottom are always set to zero, and setHeaderText passes 0, so it also
        // clears any earlier top padding.
        headerView.setPadding(0, padding, 0, 0);
    }

    public SectionHeaderViewHolder(View itemView) {
        super(itemView);
        headerView = (TextView) itemView.findViewById(R.id.wp_section_header_view_holder);
        final IPETheme iPEtheme = ContextProvider.getThemeForCurrentOrganization();
        // With no theme for the current organization, the text keeps the color set in the layout.
        if(iPEtheme != null){
            headerView.setTextColor(iPEtheme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

    }
}
