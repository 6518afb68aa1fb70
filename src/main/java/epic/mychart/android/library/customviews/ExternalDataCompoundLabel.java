/*
 * A compound label that inflates a layout holding an organization-logo image and a text label into
 * itself. Every constructor runs the same setup, which leaves the text empty and the icon hidden.
 * Callers then set the text, logo, icon size and icon visibility independently.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;

public class ExternalDataCompoundLabel extends LinearLayout {

    private ImageView icon;
    private TextView label;

    public ExternalDataCompoundLabel(Context context){
        super(context);
        initViews();
    }

    public ExternalDataCompoundLabel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ExternalDataCompoundLabel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        View view = View.inflate(getContext(), R.layout.wp_external_data_compound_label, this);
        icon = (ImageView) view.findViewById(R.id.wp_external_data_icon);
        label = (TextView) view.findViewById(R.id.wp_data_label);

        setLabel(null, 0);
        setShowExternalIcon(false);
    }

    public void setLabel(String text, int appearance){
        label.setText(text);
        label.setTextAppearance(appearance);
    }

    public void setIcon(OrganizationInfo organizationInfo){
        CommunityUtil.loadOrganizationLogo(getContext(), organizationInfo, icon);
    }

    /**
     * The dimension resource is read in pixels and rounded to the nearest int, then used for both
     * height and width, so the icon is always square; for example, 23.6px gives a 24x24 icon. Only
     * the existing layout params are edited, and no new layout is requested here.
     */
    public void setImageSizeResource(int sizeID){
        int width = Math.round(getContext().getResources().getDimension(sizeID));
        icon.getLayoutParams().height = width;
        icon.getLayoutParams().width = width;
    }


    /**
     * Hiding uses GONE, so the icon takes up no space in the layout.
     */
    public void setShowExternalIcon(boolean showExternalIcon){
        icon.setVisibility(showExternalIcon ? VISIBLE : GONE);
    }
}
