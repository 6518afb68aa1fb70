/*
 * Checks how an AuthenticateResponse parsed from XML maps its Status number to a LoginResult.
 */
package epic.mychart.android.library.general;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import epic.mychart.android.library.prelogin.AuthenticationService.LoginResult;
import epic.mychart.android.library.utilities.XmlUtils;

@RunWith(RobolectricTestRunner.class)
public class AuthenticateResponseTest {

    /**
     * Parses the reply with XmlUtils and returns only the login result.
     */
    private static LoginResult resultOf(String reply) {
        return XmlUtils.parseElement(reply, "AuthenticateResponse", AuthenticateResponse.class).getLoginResult();
    }

    @Test
    public void authenticateReplyStatusGivesTheLoginResult() {
        assertEquals(LoginResult.Success, resultOf("<AuthenticateResponse><Status>1</Status></AuthenticateResponse>"));
        // Status 16 maps to MaxAttemptsExceeded; the extra Name element does not change the
        // result.
        assertEquals(LoginResult.MaxAttemptsExceeded, resultOf("<AuthenticateResponse><Name>A</Name><Status>16</Status></AuthenticateResponse>"));
    }

    @Test
    public void unknownStatusIsAServerError() {
        // A status with no mapping, such as 999, falls back to LoginServerError.
        assertEquals(LoginResult.LoginServerError, resultOf("<AuthenticateResponse><Status>999</Status></AuthenticateResponse>"));
    }
}
