/*
 * Holds the answer to a login-token request: a redirect URL, the hosts the web view may visit,
 * single sign-on parameters and whether they are posted, plus organization info and a mobile
 * printing flag. parseXml fills these fields from the response XML, and the
 * WebAppHelper.WebUrlInfo methods hand them to web app code, with the redirect URL doubling as
 * getMyChartUrl. The Parcel constructor reads allowed hosts, the post flag, the redirect URL and
 * the parameters in the same order that writeToParcel writes them, so the two must be changed
 * together.
 */
package epic.mychart.android.library.webapp;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetLoginTokenResponse implements IParcelable, WebAppHelper.WebUrlInfo
{
    /**
     * Starts empty, and parsing stores "" for empty text, so a parsed response never holds null
     * here.
     */
    private String redirectUrl = "";
    /**
     * Final lists are filled in place; getAllowedHosts and getSsoParams return these same lists.
     */
    private final List<String> allowedHosts = new ArrayList<>();
    private final List<Parameter> ssoParams = new ArrayList<>();
    private boolean ssoPost;
    private OrganizationInfo organizationInfo;
    private boolean supportMobilePrinting;

    public GetLoginTokenResponse()
    {

    }

    public String getRedirectUrl()
    {
        return redirectUrl;
    }

    private void setSupportMobilePrinting(boolean supportMobilePrinting) {
        this.supportMobilePrinting = supportMobilePrinting;
    }

    public GetLoginTokenResponse(Parcel parcel)
    {
        // Field initializers have already made empty lists by now, and readStringList and readList
        // fill them.
        super();
        parcel.readStringList(allowedHosts);

        // The flag travels as a one-element boolean array, the form that writeToParcel uses.
        boolean[] array = new boolean[1];
        parcel.readBooleanArray(array);
        ssoPost = array[0];

        redirectUrl = parcel.readString();
        // Parameter's class loader lets readList find Parameter.CREATOR to rebuild each item.
        parcel.readList(ssoParams, Parameter.class.getClassLoader());
    }

    private void setSsoPost(boolean ssoPost)
    {
        this.ssoPost = ssoPost;
    }

    private void setRedirectUrl(String redirectUrl)
    {
        this.redirectUrl = redirectUrl;
    }

    private void setSsoParams(List<Parameter> params)
    {
        // Replaces rather than appends, so a second SSOParams element overrides the first.
        this.ssoParams.clear();
        this.ssoParams.addAll(params);
    }

    public OrganizationInfo getOrganizationInfo()
    {
        return organizationInfo;
    }

    public List<Parameter> getSsoParams()
    {
        return ssoParams;
    }

    public boolean isSupportMobilePrinting() {
        return supportMobilePrinting;
    }

    public static final Parcelable.Creator<GetLoginTokenResponse> CREATOR = new Parcelable.Creator<GetLoginTokenResponse>()
    {
        @Override
        public GetLoginTokenResponse createFromParcel(Parcel in)
        {
            return new GetLoginTokenResponse(in);
        }

        @Override
        public GetLoginTokenResponse[] newArray(int size)
        {
            return new GetLoginTokenResponse[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public List<String> getAllowedHosts()
    {
        return allowedHosts;
    }

    @Override
    public void parseXml(XmlPullParser parser, @Nullable String endingTag) throws IOException, XmlPullParserException
    {
        // Reads events until XmlUtils.shouldContinue stops at endingTag. Element names are
        // lowercased with Locale.US, so "RedirectUrl" and "redirecturl" both match, and unknown
        // elements are skipped.
        int eventType = parser.next();
        while (XmlUtils.shouldContinue(parser, eventType, endingTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String element = XmlUtils.currentLocalName(parser);
                switch (element.toLowerCase(Locale.US))
                {
                    case "ssoparams":
                        List<Parameter> params = XmlUtils.parseCollection(parser, "Parameter", "SSOParams", Parameter.class).getObjectList();
                        setSsoParams(params);
                        break;
                    case "isssopost":
                        String isSsoPostStr = parser.nextText();
                        // Empty text gives false; otherwise Boolean.valueOf is true only for
                        // "true" in any case, so "1" gives false.
                        setSsoPost(TextUtil.isEmpty(isSsoPostStr) ? false : Boolean.valueOf(isSsoPostStr));
                        break;
                    case "allowedhosts":
                        // Cleared first so that a repeated AllowedHosts element replaces the
                        // earlier hosts.
                        allowedHosts.clear();
                        XmlUtils.collectStrings(parser, eventType, allowedHosts, "AllowedHosts");
                        break;
                    case "redirecturl":
                        String url = parser.nextText();
                        setRedirectUrl(TextUtil.isEmpty(url) ? "" : url);
                        break;
                    case "organizationinfo":
                        OrganizationInfo organizationInfo = new OrganizationInfo();
                        // The nested parser reads until the closing OrganizationInfo tag, and the
                        // loop then goes on after it.
                        organizationInfo.parseXml(parser, "OrganizationInfo");
                        this.organizationInfo = organizationInfo;
                        break;
                    case "supportmobileprinting":
                        // parseBoolean turns "TRUE" into true, while "yes" or empty text give
                        // false.
                        setSupportMobilePrinting(Boolean.parseBoolean(parser.nextText()));
                        break;
                    default:
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    @Override
    public String getMyChartUrl()
    {
        return redirectUrl;
    }

    @Override
    public String getUriEncodedSsoPostData()
    {
        // Builds the post body from the parameters, e.g. a=1 and b="x y" give "a=1&b=x%20y"; no
        // parameters give "".
        return Parameter.toQueryString(getSsoParams());
    }

    @Override
    public boolean isSsoPost()
    {
        return ssoPost;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeStringList(allowedHosts);
        // Written as a one-element array; the Parcel constructor unpacks it the same way.
        dest.writeBooleanArray(new boolean[] { ssoPost});
        dest.writeString(redirectUrl);
        dest.writeList(ssoParams);
    }
}
