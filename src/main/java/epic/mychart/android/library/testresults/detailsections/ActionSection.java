/*
 * Adds an action to the result detail screen that opens the compose screen for a medical advice
 * message to the result's organization. It shows no header and returns no title.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.messages.Message;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemAction;
import epic.mychart.android.library.utilities.TextViewUtil;

public class ActionSection extends DetailSection
{
    @Override
    public String getTitle(Context context)
    {
        return null;
    }

    /**
     * Visible only when composing is available and the result has at least one recipient. When the
     * organization is marked external, external messaging must also be enabled; a null
     * organization skips that check.
     */
    @Override
    public boolean isVisible()
    {
        if (!ComposeActivity.isComposeAvailable())
        {
            return false;
        }

        if (((TestResultDetail) detail).getOrganization() != null && ((TestResultDetail) detail).getOrganization().isExternal() && !TextViewUtil.isExternalMessagingEnabled())
        {
            return false;
        }

        return ((TestResultDetail) detail).getRecipients() != null && ((TestResultDetail) detail).getRecipients().hasObjects();
    }

    public ActionSection(TestResultDetail detail, TestResultSectionListener listener){
        super(detail, listener);
    }

    @Override
    public View createContent(Context context)
    {
        // The click listener captures the context passed here and starts the compose activity from
        // it.
        TestResultDetailItemAction action = new TestResultDetailItemAction(context);
        action.setActionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new medical advice message, for the result's organization.
                context.startActivity(ComposeActivity.createIntent(context, Message.MessageType.kMessageTypeMedicalAdvice, ((TestResultDetail) detail).getOrganization()));
            }
        });

        return action;
    }

    @Override
    public boolean showsHeader()
    {
        return false;
    }
}
