package epic.mychart.android.library.general;

import java.io.IOException;

import epic.mychart.android.library.utilities.XmlWriter;

/**
 * The body of the authenticate service: the user's credentials and the website of the
 * organization they sign in to.
 */
public class AuthenticateRequest extends XmlRequest {

    private final String username;
    private final String password;
    private final String websiteName;

    public AuthenticateRequest(String username, String password, String websiteName) {
        this.username = username;
        this.password = password;
        this.websiteName = websiteName;
    }

    @Override
    protected String getRootTag() {
        return "AuthenticateRequest";
    }

    @Override
    protected void writeElements(XmlWriter writer) throws IOException {
        writer.writeElement("Username", username);
        writer.writeElement("Password", password);
        writer.writeElement("WebsiteName", websiteName);
    }
}
