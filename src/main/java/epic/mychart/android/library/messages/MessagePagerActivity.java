package epic.mychart.android.library.messages;

import android.os.Bundle;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.utilities.AppConfig;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.tasks.TaskManager;

import java.util.List;


/**
 * Abstract class for a generic ViewPager-based Message activity.
 */
public abstract class MessagePagerActivity extends TitledMyChartActivity implements TaskManager.Listener {
    /**
     * Cached by initialize from getMessages and exposed to subclasses through getMessages2.
     */
    private List<Message> messages;
    protected ViewPager pager;


    @Override
    public void initialize() {
        setTitle(BaseFeatureType.MESSAGES_LIST.getName(this));

        messages = getMessages();
        // Get params passed in
        String messageId = getMessageId();
        String organizationId = getOrganizationId();

        pager = (ViewPager) findViewById(R.id.wp_message_view_pager);
        FragmentStatePagerAdapter pagerAdapter = createPagerAdapter();
        boolean h2gIsEnabled = AppConfig.has2017Feature(AuthenticateResponse.Available2017Features.H2G_ENABLED);

        // The adapter is set before setCurrentItem, because setting the current item needs a
        // populated adapter.
        pager.setAdapter(pagerAdapter);

        // Iterate over messages until message with matching ID/org ID is found
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);

            // H2G enabled, check for organization ID
            if (h2gIsEnabled && message.getOrganization().isExternal()) {
                    // Throws if the message organization ID is null, so messages with an external
                    // ID must carry an organization ID.
                    if (message.getObjectId().equals(messageId) && message.getOrganization().getOrganizationID().equals(organizationId)) {
                        // Set pager to current item
                        pager.setCurrentItem(i);
                        break;
                    }
            }
            // H2G not enabled, ID alone is enough to match to single-org mode
            else {
                // If no message matches, the pager stays on the first item.
                if (message.getObjectId().equals(messageId)) {
                    // Set pager to current item
                    pager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_msg_pager;
    }

    abstract List<Message> getMessages();

    List<Message> getMessages2() {
        return messages;
    }

    abstract String getMessageId();

    abstract String getOrganizationId();

    abstract FragmentStatePagerAdapter createPagerAdapter();

    @Override
    public void saveState(Bundle outState) { }

    @Override
    public void loadState(Bundle savedInstanceState) { }

    @Override
    public void onContentUnavailable() { }

    @Override
    public void onContentReady() { }

    @Override
    public boolean isContentLoaded() { return false; }

    @Override
    public boolean isContentAvailable() { return false; }

    @Override
    public Object getRetainedState() { return null; }

    @Override
    public boolean handleRetainedObject(Object caller) {
        return false;
    }
}
