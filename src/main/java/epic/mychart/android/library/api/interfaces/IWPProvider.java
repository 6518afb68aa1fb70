package epic.mychart.android.library.api.interfaces;

import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;

import java.util.Date;

/**
 * This interface is a public API representation of a provider.
 */
public interface IWPProvider extends IMessagingComponentAPI.IMessageProvider {

    /**
     * @return the unique identifier of the provider
     */
    String getId();

    /**
     * @return the name of the provider
     */
    String getName();

    /**
     * @return the PCP type of the provider
     */
    String getPcpType();

    /**
     * @return the photo url of the provider
     */
    String getPhotoUrl();

    /**
     * @return true if the provider is a PCP type
     */
    boolean isPcp();

    /**
     * @return the end date the provider is not appropriate to contact after
     */
    Date getOutOfContactEndDate();
}
