package epic.mychart.android.library.preferences;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OrgInfoEndpointTest {

    @Test
    public void withoutAStoredPhonebookTheProductionOrgInfoFileIsRequested() {
        String url = OrgInfoEndpoint.getTargetPhonebookUrl();

        assertEquals("https://prod-server.example/app/orginfo.xml", url);
        // the file name PhonebookManager routes to the central phonebook endpoint
        assertEquals("orginfo.xml", url.substring(url.lastIndexOf('/') + 1));
    }
}
