package epic.mychart.android.library.customobjects;

import android.app.Activity;
import android.net.NetworkInfo;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartUser;
import com.brivitra.patientengagement.core.model.ReportableIssue;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.utilities.NetworkUtil2;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLException;

/**
 * A container for the response received from a web service request.
 */
public class ServiceResponse {
    private String issueTitle = "";
    private String issueDetail = "";
    private String responseBody = "";
    private Object responseData;
    private int responseCode = -1;
    private String responseMessage = "";
    private Throwable exception = null;
    private boolean attempted = false;
    private boolean reportable = false;

    private String networkTypeName;

    /**
     * Community stuff
     */
    // A String representing whether the user has a community link or not.
    private String communityLinkStatus = "";
    // Whether the user is linked to Community.
    private boolean communityLinked = false;

    public ServiceResponse() {

    }

    /**
     * Returns the CommunityLinkStatus.
     *
     * @return The String representation of the communityLinkStatus.
     */
    public String getCommunityLinkStatus() {
        return communityLinkStatus;
    }

    /**
     * Returns if the user is linked to Community. Needs to be checked if communityLinkStatus is set.
     *
     * @return True if the user is linked to Community, false otherwise.
     */
    public boolean isCommunityLinked(){
        return communityLinked;
    }

    /**
     * Reads the response status from the given connection.
     *
     * @param connection The HttpURLConnection that made the request.
     */
    private void readResponseStatus(HttpURLConnection connection) {
        if (connection != null) {
            try {
                InstrumentationCallbacks.requestAboutToBeSent(connection);
                int code;
                try {
                    // Each connection read is bracketed by requestAboutToBeSent and
                    // requestHarvestable for instrumentation; on failure, networkError is reported
                    // before rethrowing.
                    code = connection.getResponseCode();
                    InstrumentationCallbacks.requestHarvestable(connection);
                } catch (IOException e) {
                    InstrumentationCallbacks.networkError(connection, e);
                    throw e;
                }
                responseCode = code;
                InstrumentationCallbacks.requestAboutToBeSent(connection);
                String message;
                try {
                    message = connection.getResponseMessage();
                    InstrumentationCallbacks.requestHarvestable(connection);
                } catch (IOException e) {
                    InstrumentationCallbacks.networkError(connection, e);
                    throw e;
                }
                // A failure reading the message still leaves responseCode set; the exception is
                // stored, so isSuccessful becomes false.
                responseMessage = message;
            } catch (Exception e) {
                setException(e);
            }
        }
    }

    /**
     * Updates the current User's auth ticket after a network call.
     *
     * @param connection The HttpURLConnection used to make the request.
     */
    private void updateAuthTicket(HttpURLConnection connection) throws IOException {
        InstrumentationCallbacks.requestAboutToBeSent(connection);
        // The header is optional; a missing or blank value leaves the current ticket unchanged.
        String newTicket = connection.getHeaderField("X-Epic-Authenticator");
        InstrumentationCallbacks.requestHarvestable(connection);
        MyChartUser currentUser = ProxyUser.getCurrentUserOrNull();
        if(currentUser != null) {
            if(!StringUtils.isNullOrWhiteSpace(newTicket)) {
                if(currentUser.getTicket() != null) {
                    currentUser.getTicket().updateTicket(newTicket);
                }
            }
        }
    }

    /**
     * Reads and processes the result of this response based on response code and headers.
     *
     * @param connection            The HttpURLConnection used to make the request.
     * @param isTicketBased         Whether the auth ticket and community headers should be read.
     * @throws IOException
     */
    public void processResponse(HttpURLConnection connection, boolean isTicketBased) throws IOException {
        // The status must be read and attempted set before isSuccessful, which requires both.
        readResponseStatus(connection);
        attempted = true;
        if (isSuccessful()) {
            if(isTicketBased) {
                //Not every request returns the X-Epic-Authenticator header, so it may be missing
                updateAuthTicket(connection);
                if(ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER)) {
                    InstrumentationCallbacks.requestAboutToBeSent(connection);
                    String linkStatus = connection.getHeaderField("COMMUNITY_LINK_STATUS");
                    InstrumentationCallbacks.requestHarvestable(connection);
                    communityLinkStatus = linkStatus;
                    InstrumentationCallbacks.requestAboutToBeSent(connection);
                    String hasDxrLink = connection.getHeaderField("COMMUNITY_HAS_DXR_LINK");
                    InstrumentationCallbacks.requestHarvestable(connection);
                    boolean linked = false;
                    // A non-empty header counts as linked only when its value equals "true",
                    // ignoring case; any other value leaves communityLinked false.
                    if (!TextUtil.isEmpty(hasDxrLink)) {
                        InstrumentationCallbacks.requestAboutToBeSent(connection);
                        String hasDxrLinkValue = connection.getHeaderField("COMMUNITY_HAS_DXR_LINK");
                        InstrumentationCallbacks.requestHarvestable(connection);
                        linked = hasDxrLinkValue.equalsIgnoreCase("true");
                    }
                    communityLinked = linked;
                }
            }
            // The body is read only for a successful status; for failures responseBody keeps its
            // previous value.
            readBody(connection);
        }
    }

    /**
     * Sets the exception that occurred during the data transmission in this request.
     *
     * @param exception The Exception that occurred.
     */
    public void setException(Throwable exception) {
        this.exception = exception;
    }

    /**
     * Sets the title used when this response is reported.
     *
     * @param issueTitle The title for this issue.
     */
    public void setIssueTitle(String issueTitle) {
        this.issueTitle = issueTitle;
    }
    /**
     * Gets the exception from this object.
     *
     * @return The throwable which was caught.
     */
    public Throwable getException() {
        return exception;
    }

    /**
     * Sets the body of this response.
     *
     * @param responseBody The body of the response.
     * @param generateException Whether a non-blank body should mark this response as attempted with code 200.
     */
    public void setResponseBody(String responseBody, boolean generateException) {
        this.responseBody = responseBody;
        // Used when the body did not come from a connection: a non-blank body counts as a
        // completed 200 response, so isSuccessful can be true.
        if (generateException && !StringUtils.isNullOrWhiteSpace(responseBody)) {
            attempted = true;
            responseCode = HttpURLConnection.HTTP_OK;
        }
    }

    /**
     * Creates a response that is not attempted and holds an exception, so isSuccessful is false.
     */
    public ServiceResponse(Throwable e) {
        this.setException(e);
    }

    /**
     * Resets the response properties.
     */
    public void reset() {
        // issueDetail, reportable and the community fields are not reset.
        issueTitle = "";
        responseBody = "";
        responseCode = -1;
        responseMessage = "";
        exception = null;
        attempted = false;
        responseData = null;
        networkTypeName = "";
    }

    private void readBody(HttpURLConnection connection) {
        if (connection != null) {
            InputStream input = null;
            BufferedInputStream bufferedInputStream = null;
            InputStreamReader bodyReader = null;
            try {
                //Read data from buffer stream
                input = InstrumentationCallbacks.getInputStream(connection);
                bufferedInputStream = new BufferedInputStream(input);
                StringBuilder builder = new StringBuilder();
                char[] buffer = new char[8192];
                int read;
                // check for the Byte Order Mark at the beginning of the stream to determine the Character Set
                int firstByte, secondByte;
                // Mark two bytes so the peeked bytes can be pushed back; the BOM is not skipped
                // but is handed to the decoder.
                bufferedInputStream.mark(2);
                boolean skipBOM = true;
                firstByte = bufferedInputStream.read();
                if(firstByte < 0){
                    skipBOM = false; // end of stream, no BOM, just return the empty string
                }
                else{
                    // read the 2nd byte to eliminate 2-byte code points
                    secondByte = bufferedInputStream.read();
                    bufferedInputStream.reset();
                    // 4-byte code points at the beginning of the stream will probably pass through this check,
                    // but I can't imagine a tag where that is the case.
                    if(firstByte == 0xfe && secondByte == 0xff || firstByte == 0xff && secondByte == 0xfe) {
                        bodyReader = new InputStreamReader(bufferedInputStream, StandardCharsets.UTF_16);
                    } else {
                        bodyReader = new InputStreamReader(bufferedInputStream, StandardCharsets.UTF_8);
                    }
                }

                // An empty stream leaves bodyReader null, so responseBody becomes "".
                if(skipBOM && bodyReader != null) {
                    while((read = bodyReader.read(buffer)) > -1) {
                        builder.append(buffer, 0, read);
                    }
                }

                responseBody = builder.toString();
                responseData = responseBody;//Default response data to just be the response body
            } catch (IOException e) {
                setException(e);
            } finally {
                TextViewUtil.closeQuietly(bodyReader);
                TextViewUtil.closeQuietly(bufferedInputStream);
                TextViewUtil.closeQuietly(input);
            }
        }
    }

    /**
     * Returns whether an Exception is related to security settings of the phone/service.
     *
     * @param e the Exception thrown
     * @return false if not a certificate/security error, true otherwise
     */
    private boolean isSecurityError(Throwable e) {
        if (e == null) {
            return false;
        } else if (e instanceof GeneralSecurityException || e instanceof SSLException) {
            return true;
        } else {
            // Walks the cause chain, so an SSL error wrapped in another exception still counts.
            return isSecurityError(e.getCause());
        }
    }

    //region Getters/setters

    /**
     * Sets a short description of the exception in this request.
     *
     * @param detail Details of the exception.
     */
    public void setIssueDetail(String detail) {
        this.issueDetail = detail;
    }

    /**
     * Sets the data returned by this request.
     *
     * @param responseData The data to return.
     */
    public void setResponseData(Object responseData) {
        this.responseData = responseData;
    }

    public boolean hasException() {
        return exception != null;
    }

    public boolean isSuccessful() {
        // Treats codes 200 through 299 inclusive as success; 300 (HTTP_MULT_CHOICE) is excluded. The default
        // -1 or any exception fails.
        return (attempted && exception == null && (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE));
    }

    /**
     * Sets whether this response should be reported.
     *
     * @param reportable True if it should be sent, false otherwise.
     */
    public void setReportable(boolean reportable) {
        this.reportable = reportable;
    }

    /**
     * Sends a report of this response.
     */
    public void sendReport(Activity activity) {
        //Get the current Network Info, if possible.
        if (activity != null) {
            NetworkInfo networkInfo = NetworkUtil2.getActiveNetworkInfo(activity);
            if (networkInfo != null) {
                networkTypeName = networkInfo.getTypeName();
            }
        }

        //No Key? Lets just go with a "prelogin" key so we know it's on the login page (Most likely).
        String key = CustomStrings.getCurrentKey() == null ? "***PRELOGIN***" : CustomStrings.getCurrentKey();
        // A null network name is reported as the text "NULL". reset() sets the name to "", which
        // is sent as an empty name.
        String name = networkTypeName == null ? "NULL" : networkTypeName;
        ReportableIssue report = new ReportableIssue(getIssueTitle(), getIssueDetail(), getResponseCode(), getResponseMessage(), key, getException(), name);
        report.prepareAndSend();
    }

    public String getIssueTitle() {
        return issueTitle;
    }

    public String getIssueDetail() {
        return issueDetail;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public Object getResponseData() {
        return responseData;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public boolean hasSecurityError() {
        return isSecurityError(exception);
    }

    public boolean isReportable() {
        return reportable;
    }
    //endregion
}
