package epic.mychart.android.library.accountsettings;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The response from adding a device
 * 
 */
public class AddDeviceResponse implements IParcelable
{
    public static final Parcelable.Creator<AddDeviceResponse> CREATOR = new Parcelable.Creator<AddDeviceResponse>()
	{
	    @Override
	    public AddDeviceResponse createFromParcel(Parcel source)
	    {
		return new AddDeviceResponse(source);
	    }
	
	    @Override
	    public AddDeviceResponse[] newArray(int size)
	    {
		return new AddDeviceResponse[size];
	    }
	};
	
    /**
     * Constructor.
     */
    public AddDeviceResponse()
    {
        
    }
    
	@Override
	public void parseXml(XmlPullParser xpp, String endNodeNamespace)
			throws IOException, XmlPullParserException
	{
		// Reading starts at the node after the current one; the loop stops when
		// XmlUtils.shouldContinue decides the end node for endNodeNamespace has been reached.
		int nodeType = xpp.next();
		String localName;
		
		while (XmlUtils.shouldContinue(xpp, nodeType, endNodeNamespace))
		{
		    // Element names are lowercased with Locale.US so matching is case-insensitive and does
		    // not depend on the device locale.
		    localName = XmlUtils.currentLocalName(xpp).toLowerCase(Locale.US);
			
			if (localName.equals("authenticationtoken"))
			{
			    String authenticationToken = xpp.nextText();
			    // An empty token is stored as "" so later readers of the token can rely on a
			    // string.
			    if (TextUtil.isEmpty(authenticationToken))
			    {
			        authenticationToken = "";
			    }
			    
				setAuthenticationToken(authenticationToken);
			}
			else if (localName.equals("status"))
			{
			    // A non-numeric status body makes Integer.parseInt throw NumberFormatException,
			    // and that exception is not caught here. A number with no matching constant
			    // becomes UNKNOWN.
			    setStatus(Status.toStatus(Integer.parseInt(xpp.nextText())));
			}
			
			// Advancing at the end of each pass moves past the text already consumed by nextText
			// before the next element is checked.
			nodeType = xpp.next();
		}
	}
	
    /**
     * Constructor.
     * 
     * @param wrapper See {@link Parcel}
     */
    public AddDeviceResponse(Parcel wrapper)
    {
        authenticationToken = wrapper.readString();
        // Must read in the same order writeToParcel writes: first the token string, then the
        // status int.
        status = Status.toStatus(wrapper.readInt());
    }

    /**
     * The token associated with the authentication attempt. 
     */
    private String authenticationToken;

    /**
     * @return The authentication token as provided by the server. Name requested as "authenticationtoken".  
     */
    public String getAuthenticationToken()
    {
        return authenticationToken;
    }

    /**
     * Sets the Authentication token value.
     * 
     * @param authenticationToken Name requested as "authenticationtoken".
     */
    public void setAuthenticationToken(String authenticationToken)
    {
        this.authenticationToken = authenticationToken;
    }
    
    /**
     * Status enum for values that could come back from the server as a result of this call.
     * 
     */
    public static enum Status
    {
        /**
         * Status is unknown.
         */
        UNKNOWN(0),
        /**
         * Authentication has succeeded.
         */
        AUTHENTICATION_SUCCEEDED(1),
        /**
         * Authentication has failed.
         */
        AUTHENTICATION_FAILED(2),
        /**
         * Password has expired.
         */
        PASSWORD_EXPIRED(3),
        /**
         * Account has been deactivated.
         */
        ACCOUNT_DEACTIVATED(4),
        /**
         * Account does not exist.
         */
        ACCOUNT_DOES_NOT_EXIST(5),
        /**
         * Account has expired.
         */
        ACCOUNT_EXPIRED(6),
        /**
         * Website (or domain) is unauthorized.
         */
        UNAUTHORIZED_WEBSITE(7),
        /**
         * Non-home MyChart site access denied.
         */
        NON_HOME_ACCESS(8),
        /**
         * Re-home or merge is in progress.
         */
        RE_HOME_OR_MERGE_IN_PROGRESS(9),
        /**
         * Pointer mismatch.
         */
        POINTER_MISMATCH(14),
        /**
         * Requires proxy access.
         */
        proxy_ONLY(15),
        /**
         * Maximum authentication attempts exceeded.
         */
        MAX_ATTEMPTS_EXCEEDED(16),
        /**
         * App isn't the right version anymore. Needs upgrade.
         */
        APP_VERSION_TOO_LOW(60),
        
        /**
         * Add device succeeded.
         */
        ADD_DEVICE_SUCCEEDED(300),
        
        /**
         * Add device failed.
         */
        ADD_DEVICE_FAILED(301),
        
        /**
         * Invalid input was provided.
         */
        INVALID_INPUT(302),
        
        /**
         * A device corresponding to a different user matches the given identifier.
         */
        USER_MISMATCH(303);
        
        /**
         * Constructor.
         * 
         * @param status The status.
         */ 
        Status(int status)
        {
            this.status = status;
        }
        
        /**
         * Closest match for specified status.
         *  
         * @param status
         * @return closest match
         */
        public static Status toStatus(int status)
        {
            // Codes are not consecutive (9 jumps to 14, then 60 and 300 to 303), so the lookup
            // scans every constant instead of indexing by position.
            for (Status c : values())
            {
                if (c.getStatus() == status)
                    return c;
            }
            
            // Any code this client does not know, for example 10, is mapped to UNKNOWN instead of
            // failing.
            return UNKNOWN;
        }
        
        /**
         *  The status value.
         */
        private final int status;
        
        /**
         * @return The status value
         */
        public int getStatus()
        {
            return status;
        }
    }
    
    /**
     * The status of the authentication attempt.
     */
    private Status status;
    
    /**
     * Sets the status.
     * 
     * @param status The status.
     */
    public void setStatus(Status status)
    {
        this.status = status;
    }
    
    /**
     * Returns the status of the authentication attempt.
     * 
     * @return The status of the authentication attempt.
     */
    public Status getStatus()
    {
        return this.status;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(authenticationToken);
        // Throws NullPointerException if status was never set, because both the no-argument
        // constructor and a parse without a status element leave it null.
        dest.writeInt(status.getStatus());
    }
}
