/*
 * Shows one test comment as a row. The constructors inflate a fixed layout into this
 * RelativeLayout and cache its body, footer and provider image views, and setComment then fills
 * those views from a TestComment. The footer is built only from the comment's viewed date,
 * formatted as a date plus a time and placed into a localized string resource. When there is no
 * viewed date, the footer is hidden.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.testresults.TestComment;
import epic.mychart.android.library.utilities.DateUtil;

//Displays a comment with its viewed date and provider image.
public class TestResultDetailItemSpoken extends RelativeLayout {
    /**
     * Assigned by initViews during construction; setComment writes to these views, so it is only
     * called on a constructed view.
     */
    private TextView bodyText;
    private TextView footerText;
    private ProviderImageView providerImage;

    public TestResultDetailItemSpoken(Context context) {
        super(context);
        initViews(context);
    }

    public TestResultDetailItemSpoken(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = View.inflate(context, getItemLayoutId(), this);
        bodyText = (TextView)view.findViewById(R.id.wp_testdetail_body);
        footerText = (TextView)view.findViewById(R.id.wp_testdetail_footer);
        providerImage = (ProviderImageView)view.findViewById(R.id.wp_testdetail_provider_image);
    }

    public void setComment(TestComment comment) {
        // Set the comment body
        bodyText.setText(comment.getText());

        // Set the footer text
        String footerString = "";
        if (comment.getViewedDate() != null) {
            // The resource gets two format arguments: the viewed date in the default date format,
            // and the same value formatted as a time only.
            Object[] values = {DateUtil.formatDateDefault(getContext(), comment.getViewedDate()), DateUtil.formatDateOfType(getContext(), comment.getViewedDate(), DateUtil.DateFormatType.TIME)};
            footerString = StringUtils.getBidiStringFromResources(getContext(), R.string.wp_testdetail_commmentviewed, values);
        }
        // The footer string stays empty when there is no viewed date, so this branch hides the
        // footer rather than showing a blank line.
        if (!StringUtils.isNullOrWhiteSpace(footerString)) {
            footerText.setText(footerString);
        } else {
            footerText.setVisibility(View.GONE);
        }

        // Set the provider
        providerImage.loadImage(comment, comment.getProviderName());
    }

    private int getItemLayoutId() {
        return R.layout.wp_tes_test_detail_item_spoken_text;
    }
}
