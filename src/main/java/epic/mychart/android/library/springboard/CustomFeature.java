/*
 * Models one springboard entry that is read from XML or built by the factory methods, checked with
 * isValid, filtered by visibility and patient security points, and launched as an Android Intent.
 * Launching happens in two steps. launchFeature stores the activity, callback and prompt flag,
 * then asks ExtensibilityLinkService for a link, passing this object as its listener.
 * onWebServiceComplete sorts the returned link into a package, a custom-scheme app URL or a web
 * URL, records the result in resolvedType and related fields, builds the Intent through
 * createIntent and starts it, optionally after a confirmation prompt. The Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package epic.mychart.android.library.springboard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.extensibility.ExtensibilityWebViewFragmentManager;
import com.brivitra.patientengagement.core.extensibility.interfaces.IExtensibilityWebServiceListener;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.mychartweb.DirectUrlArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.appointments.Models.FeatureDetails;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledWebViewActivity;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.DeepLinkRouter;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WebPortalDeepLink;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.WebUrlUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds both configuration (type, package, class, url, web mode, FDI data) and per-launch state
 * (hostActivity, listener, promptBeforeLaunch, resolvedType). An instance therefore serves one
 * launch at a time: starting a second launch before the first reply arrives replaces the stored
 * activity and callback.
 */
public class CustomFeature extends BaseSpringboardItem implements IParcelable, PatientSpringboardFilter, IImageDataSource, IExtensibilityWebServiceListener {
    private Bitmap iconBitmap = null;
    private boolean hidden;
    private String url;
    /**
     * Configured kind of feature, set from the XML "type" or "hide" elements or by the factories;
     * createIntent and isValid switch on it.
     */
    private WPFeatureType featureType = WPFeatureType.UNKNOWN;
    private Drawable icon = null;
    private String packageName = "";
    private String className = "";
    private String imageUrl;
    private int imageVersion;
    private String webMode;
    private boolean webRtcEnabled;
    private boolean showWebRtcPopupWarning;
    private boolean useTitledWebView;
    private String fdiId;
    private boolean enabled;
    private String fdiSection;
    private String fdiCategory;
    private String fdiPlacement;
    private String fdiSubtitle;
    private String fdiExtra;
    private String webModeUrl;
    private String imageLabel;
    /**
     * Kind the web service link resolved to (APP or WEB), set in onWebServiceComplete and put back
     * to UNKNOWN by resetType once createIntent and the prompt check have read it.
     */
    private WPFeatureType resolvedType = WPFeatureType.UNKNOWN;
    private String appStoreUrl;
    /**
     * createWebIntent uses an in-app web view for Internal and a browser intent for External or
     * Popup; it is replaced from the response when a link resolves to a web URL.
     */
    private GetExtensibleLinkResponse.LaunchMode launchMode = GetExtensibleLinkResponse.LaunchMode.Internal;
    private BaseFeatureType activityType;
    private String details;
    // Extra parameters passed to the app
    private HashMap<String, String> extraParams = new HashMap<>();
    // Appended as the "relay" query parameter to the link returned by the web service
    private String relayValue;
    /**
     * Trimmed entries from the comma-separated XML value; an empty list makes isAvailableFor
     * return true for every patient.
     */
    private final ArrayList<String> securityPoints;
    /**
     * Filled from XML, from the response's allowed hosts and from the host of the resolved link,
     * then passed to the in-app web view intents.
     */
    private ArrayList<String> allowedHosts = new ArrayList<>();
    /**
     * Set by launchFeature and read when the web service replies, together with listener and
     * promptBeforeLaunch.
     */
    private Activity hostActivity;
    private boolean promptBeforeLaunch;

    private LaunchCallback listener;

    public static final Parcelable.Creator<CustomFeature> CREATOR = new Parcelable.Creator<CustomFeature>() {
        @Override
        public CustomFeature createFromParcel(Parcel parcel) {
            return new CustomFeature(parcel);
        }

        @Override
        public CustomFeature[] newArray(int i) {
            return new CustomFeature[i];
        }
    };

    /**
     * Starts with empty security point and host lists, so the add methods and isAvailableFor never
     * meet a null list.
     */
    public CustomFeature() {
        super("", 0);
        securityPoints = new ArrayList<>(0);
        allowedHosts = new ArrayList<>(0);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a new field must take the
     * same position in both. Fields that writeToParcel does not write, such as relayValue, the
     * icon and the web view flags, keep their defaults here.
     */
    public CustomFeature(Parcel parcel) {
        super(parcel);
        url = parcel.readString();
        // Enum values travel as name() strings and are read back with valueOf, which throws
        // IllegalArgumentException for a name that no longer exists.
        featureType = WPFeatureType.valueOf(parcel.readString());
        packageName = parcel.readString();
        className = parcel.readString();
        securityPoints = parcel.createStringArrayList();
        allowedHosts = parcel.createStringArrayList();
        imageVersion = parcel.readInt();
        imageUrl = parcel.readString();
        details = parcel.readString();
        imageLabel = parcel.readString();
        webMode = parcel.readString();
        // writeToParcel writes an empty string for a null activity type, so blank input is left as
        // null here.
        String currentActivityType = parcel.readString();
        if(!StringUtils.isNullOrWhiteSpace(currentActivityType)){
            activityType = BaseFeatureType.valueOf(currentActivityType);
        }
        hidden = parcel.readByte() != 0;
        fdiId = parcel.readString();
        boolean[] resultArray = new boolean[1];
        parcel.readBooleanArray(resultArray);
        this.enabled = resultArray[0];
        resolvedType = WPFeatureType.valueOf(parcel.readString());
        launchMode = GetExtensibleLinkResponse.LaunchMode.valueOf(parcel.readString());
        // Unchecked cast of the map that writeToParcel stored with writeSerializable.
        extraParams = (HashMap<String, String>)parcel.readSerializable();
        fdiSection = parcel.readString();
        fdiCategory = parcel.readString();
        fdiPlacement = parcel.readString();
        appStoreUrl = parcel.readString();
        webModeUrl = parcel.readString();
        fdiSubtitle = parcel.readString();
        fdiExtra = parcel.readString();
    }

    /**
     * The integer codes are the numeric values of the XML "type" element and are resolved with
     * getEnum.
     */
    public enum WPFeatureType {
        APP(0), WEB(1), STANDARD(2), INTERNAL(3),
        FDI(4), CONTEXTUAL_FDI(5), WEB_MODE_JUMP(6),
        EPIC_HTTP_JUMP(7), UNKNOWN (-1);

        private final int mValue;

        WPFeatureType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Linear search over the constants. Any unmatched code, for example 9, gives UNKNOWN,
         * which isValid rejects.
         */
        public static WPFeatureType getEnum(int value) {
            for (WPFeatureType v : values()) {
                if (v.getValue() == (value)) {
                    return v;
                }
            }
            return UNKNOWN;
        }
    }

    private boolean isAbsoluteUrl(String url) {
        String temp = StringUtils.usLowerCase(url);
        if (StringUtils.isNullOrWhiteSpace(temp)) {
            return false;
        }
        // The lowercased copy is used only for the prefix tests; the regex runs on the original
        // and accepts either case.
        return !temp.startsWith("http://") && !temp.startsWith("https://") && url.matches("[a-zA-Z]([a-zA-Z]|\\d|\\+|-|\\.)*://.*");
    }

    /**
     * Splits on commas, trims each entry and drops blank ones, so " a.org, ,b.org" adds "a.org"
     * and "b.org". Entries are appended to the existing list without removing duplicates.
     */
    private void parseAllowedHosts(String allowedHosts) {
        String[] pairs = allowedHosts.split(",");
        for (String pair : pairs) {
            if (!StringUtils.isNullOrWhiteSpace(pair)) {
                this.allowedHosts.add(pair.trim());
            }
        }
    }

    /**
     * Uses the same comma rule as parseAllowedHosts: trimmed, blanks dropped, appended to the
     * list.
     */
    private void addSecurityPoints(String securityPointString) {
        String[] pairs = securityPointString.split(",");
        for (String pair : pairs) {
            if (!StringUtils.isNullOrWhiteSpace(pair)) {
                this.securityPoints.add(pair.trim());
            }
        }
    }

    /**
     * A null list from the response is ignored rather than cleared.
     */
    private void addAllowedHosts(List<String> allowedHosts) {
        if (allowedHosts != null) {
            this.allowedHosts.addAll(allowedHosts);
        }
    }

    /**
     * WebUrlUtil extracts the host and adds it into allowedHosts directly.
     */
    private void addHostsFromString(String url) {
        WebUrlUtil.addHostFromUrl(url, this.allowedHosts);
    }

    /**
     * Blank or unmapped names give null, which makes a STANDARD feature invalid in isValid.
     */
    private static BaseFeatureType lookupActivityType(String type) {
        if (!StringUtils.isNullOrWhiteSpace(type)) {
            BaseFeatureType toReturn = (BaseFeatureType) BaseFeatureType.getAllCustomFeatureMap().get(type);
            if (toReturn != null) {
                return toReturn;
            }
        }
        return null;
    }

    @Override
    public void parseXml(XmlPullParser parser, String outerTag) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtils.shouldContinue(parser, eventType, outerTag)) {
            switch (TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(parser))) {
                case "featurename":
                case "name":
                    setTitle(parser.nextText().trim());
                    break;
                case "alert":
                    // Non-numeric text throws NumberFormatException, which is not caught here and
                    // leaves the method.
                    setId(Integer.parseInt(parser.nextText().trim()));
                    break;
                case "type":
                    // Only the first type is taken. A "hide" of 1 seen earlier has already set
                    // STANDARD, so that type is ignored. A type seen before "hide" of 1 is
                    // overwritten with STANDARD.
                    if (featureType == WPFeatureType.UNKNOWN) {
                        setFeatureType(WPFeatureType.getEnum(Integer.parseInt(parser.nextText().trim())));
                    }
                    break;
                case "imageurl":
                case "featureimage":
                    setImageUrl(parser.nextText().trim());
                    break;
                case "package":
                    setPackageName(parser.nextText().trim());
                    break;
                case "classname":
                    className = parser.nextText().trim();
                    break;
                case "hide":
                    // Any trimmed value other than "1" counts as shown and leaves featureType as
                    // it was.
                    hidden = parser.nextText().trim().equals("1");
                    if (hidden) {
                        featureType = WPFeatureType.STANDARD;
                    }
                    break;
                case "uri":
                    setUrl(parser.nextText().trim());
                    break;
                case "imageversion":
                    String imageVersionText = parser.nextText().trim();
                    // Empty text gives version 0 instead of a parse error.
                    setImageVersion(TextUtil.isEmpty(imageVersionText) ? 0 : Integer.parseInt(imageVersionText));
                    break;
                case "securitypoints":
                    addSecurityPoints(parser.nextText().trim());
                    break;
                case "allowedhosts":
                    parseAllowedHosts(parser.nextText().trim());
                    break;
                case "details":
                    details = parser.nextText().trim();
                    break;
                case "webmode":
                    webMode = parser.nextText().trim();
                       break;
                case "activity":
                    String currentActivityType = parser.nextText().trim();
                    if (!currentActivityType.isEmpty()) {
                        // The name is lowercased before the lookup; empty text leaves activityType
                        // unchanged.
                        activityType = lookupActivityType(TextUtil.toLowerCaseUs(currentActivityType));
                    }
                    break;
                case "imagelabel":
                    imageLabel = parser.nextText().trim();
                    break;
                case "fdiid":
                    fdiId = parser.nextText().trim();
                    break;
                case "appstoreurl":
                    appStoreUrl = parser.nextText().trim();
                    break;
            }
            eventType = parser.next();
        }
    }

    /**
     * Lets a later createIntent call without a new reply fall through to null for FDI types
     * instead of reusing the old resolution.
     */
    private void resetType() {
        resolvedType = WPFeatureType.UNKNOWN;
    }

    public boolean isValid() {
        // Non-standard features need a title and an image
        if (getFeatureType() != WPFeatureType.STANDARD && (StringUtils.isNullOrWhiteSpace(getTitle()) || StringUtils.isNullOrWhiteSpace(getImageURL()))) {
            return false;
        }
        switch (featureType) {
            case STANDARD:
                return activityType != null;
            case APP:
                return !TextUtil.isEmpty(packageName) || isAbsoluteUrl(url);
            case WEB:
            case EPIC_HTTP_JUMP:
                return !TextUtil.isEmpty(url);
            case WEB_MODE_JUMP:
                return !TextUtil.isEmpty(webMode);
            case INTERNAL:
                return !TextUtil.isEmpty(packageName) && !TextUtil.isEmpty(className);
            case FDI:
                return !TextUtil.isEmpty(fdiId);
        }
        return false;
    }

    /**
     * Returns a new list in every case, so callers may change it freely. Branded apps keep every
     * feature; otherwise INTERNAL features are removed.
     */
    public static List<CustomFeature> filterVisible(List<CustomFeature> features) {
        if (features == null || features.isEmpty()) return new ArrayList<>();
        if (MyChartManager.isBrandedApp()) return new ArrayList<>(features);

        List<CustomFeature> visibleFeatures = new ArrayList<>();
        for (CustomFeature feature : features) {
            switch (feature.getFeatureType()) {
                case INTERNAL:
                    break;
                default:
                    visibleFeatures.add(feature);
            }
        }
        return visibleFeatures;
    }

    /**
     * Without a callback, errors show as a toast and the launch is never prompted.
     */
    public void launch(Activity activity, List<ContextDictionaryItem> links, OrganizationInfo organizationInfo) {
        launchWithListener(activity, links, organizationInfo, null);
    }

    public void launchWithListener(Activity activity, List<ContextDictionaryItem> links, OrganizationInfo organizationInfo, LaunchCallback listener) {
        launchFeature(activity, links, organizationInfo, listener, false);
    }

    /**
     * Only records the launch context and sends the request. The Intent is built and started
     * later, in onWebServiceComplete.
     */
    public void launchFeature(Activity activity, List<ContextDictionaryItem> links, OrganizationInfo organizationInfo, LaunchCallback listener, final boolean promptBeforeLaunch) {
        this.listener = listener;
        this.hostActivity = activity;
        this.promptBeforeLaunch = promptBeforeLaunch;
        // Perform the corresponding flow for this feature
        ExtensibilityLinkService.requestExtensibleLink(activity, this, this, links, organizationInfo);
    }

    @Override
    public void onWebServiceComplete(com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse response) {
        // Append the relay value when a link is returned
        String target = response.getUrl();
        // A reply without a link is a failure, reported as a web service error is.
        if (StringUtils.isNullOrWhiteSpace(target)) {
            onWebServiceError(new WebServiceFailedException(WebServiceExceptionType.WebServerError));
            return;
        }
        // The relay parameter is added before the link is classified, so it is part of whatever
        // gets parsed below.
        if (!StringUtils.isNullOrWhiteSpace(relayValue)) {
            target = WebUtil.addQueryParamToUrl(response.getUrl(), "relay", relayValue, true);
        }
        // Parse the url
        String originalTarget = target;
        // Only the prefix test uses the lowercased copy; originalTarget keeps case for package
        // names and URLs.
        target = TextUtil.toLowerCaseUs(target);
        // Matches any case, for example "Package=com.x.app&class=Main", while parsePackageUrl
        // receives the original text.
        if (target.startsWith("package=")) {
            parsePackageUrl(originalTarget);
        } else if (isAbsoluteUrl(originalTarget)) {
            setUrl(originalTarget);
            setAppStoreUrl(response.getAppStoreUrl());
            setResolvedType(WPFeatureType.APP);
        } else {
            // The host list is built from the lowercased link, while the stored url keeps its
            // original case.
            String hosts = WebUrlUtil.normalizeUrl(target);
            setResolvedType(WPFeatureType.WEB);
            // A missing launch mode means External, so the link opens in a browser.
            setLaunchMode(response.getLaunchMode() != null ? GetExtensibleLinkResponse.LaunchMode.getEnum(response.getLaunchMode().getValue()) : GetExtensibleLinkResponse.LaunchMode.External);
            setUrl(WebUrlUtil.normalizeUrl(originalTarget));
            addAllowedHosts(response.getAllowedHosts());
            addHostsFromString(hosts);
            setWebRtcEnabled(response.getIsWebRTC());
        }

        // createIntent switches on featureType, so resolvedType only changes the outcome for FDI
        // and CONTEXTUAL_FDI; a WEB feature, for example, always goes to createWebIntent.
        Intent intent = null;
        if (this.hostActivity != null) {
            intent = createIntent(this.hostActivity);
        }
        // An FDI that resolved to a web page in the Internal launch mode skips the launch-outside
        // prompt. This check must come before resetType clears resolvedType.
        if (promptBeforeLaunch && featureType == WPFeatureType.FDI && resolvedType == WPFeatureType.WEB && launchMode == GetExtensibleLinkResponse.LaunchMode.Internal) {
            promptBeforeLaunch = false;
        }

        // Must run after createIntent and the prompt check, since both read resolvedType.
        resetType();

        // When there is no intent or no activity, the callback gets onResult(true) and nothing
        // starts. This happens, for example, for STANDARD, which createIntent has no case for, or
        // for an INTERNAL class that cannot be found.
        if (intent == null || hostActivity == null) {
            if (listener != null) {
                listener.onResult(true);
            }
            return;
        }
        // INTERNAL features open an activity class by name and are never prompted.
        if (promptBeforeLaunch && featureType != WPFeatureType.INTERNAL) {
            promptAndLaunch(hostActivity, intent, this, listener);
            return;
        }

        // executeUserAction is true exactly when a callback is present, and onComplete follows the
        // start.
        startIntent(hostActivity, intent, listener != null);
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public void onWebServiceError(WebServiceFailedException exception) {
        if (listener == null) {
            if (hostActivity != null) {
                Toast.makeText(hostActivity, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        listener.onResult(true);
    }

    /**
     * userExecutedAction records that the confirm action ran, so the dismiss handler reports
     * onResult(false) only when the prompt closes without a launch. Confirming starts the intent
     * with executeUserAction set to true and then calls onComplete. The middle listener does
     * nothing.
     */
    private void promptAndLaunch(final Activity activity, final Intent intent, final CustomFeature feature, final LaunchCallback listener) {
        final AtomicBoolean userExecutedAction = new AtomicBoolean(false);
        MyChartWebViewFragment.promptUserWithLaunchOutsideAlert(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                userExecutedAction.set(true);
                launchFeatureIntent(feature, activity, intent, true);
                if (listener != null) {
                    listener.onComplete();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null && !userExecutedAction.get()) {
                    listener.onResult(false);
                }
            }
        });
    }

    @Override
    public String getImageURL() {
        return imageUrl;
    }

    public WPFeatureType getFeatureType() {
        return featureType;
    }

    @Override
    public Intent createIntent(Context context) {
        switch (featureType) {
            case WEB:
                return createWebIntent(context);
            case APP:
                return createAppIntent(context);
            case FDI:
            case CONTEXTUAL_FDI:
                if (resolvedType == WPFeatureType.WEB) {
                    return createWebIntent(context);
                }
                if (resolvedType == WPFeatureType.APP) {
                    return createAppIntent(context);
                }
                break;
            case INTERNAL:
                try {
                    // The class name is packageName + "." + className, so "com.x" and "Main" load
                    // com.x.Main.
                    return new Intent(context, Class.forName(this.packageName + "." + this.className));
                } catch (ClassNotFoundException ignored) {
                    return null;
                }
            case WEB_MODE_JUMP:
                return createWebModeIntent(context);
            case EPIC_HTTP_JUMP:
                // The feature type comes from the url before the title is added. The title is
                // appended to the stored url field itself, so each call adds another title
                // parameter.
                BaseFeatureType type = DeepLinkRouter.getFeatureTypeFromUrl(url);
                url = url + "&title="+getTitle();
                return DeepLinkManager.createIntent(context, type, new WebPortalDeepLink(url));
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeString(featureType.name());
        dest.writeString(packageName);
        dest.writeString(className);
        dest.writeStringList(securityPoints);
        dest.writeStringList(allowedHosts);
        dest.writeInt(imageVersion);
        dest.writeString(imageUrl);
        dest.writeString(details);
        dest.writeString(imageLabel);
        dest.writeString(webMode);
        if(activityType != null){
            dest.writeString(activityType.name());
        }
        else {
            dest.writeString("");
        }
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeString(fdiId);
        // The flag is written as a one-element boolean array, which the constructor reads back
        // into a one-element array.
        dest.writeBooleanArray(new boolean[] {this.enabled});
        dest.writeString(resolvedType.name());
        dest.writeString(launchMode.name());
        dest.writeSerializable(extraParams);
        dest.writeString(fdiSection);
        dest.writeString(fdiCategory);
        dest.writeString(fdiPlacement);
        dest.writeString(appStoreUrl);
        dest.writeString(webModeUrl);
        dest.writeString(fdiSubtitle);
        dest.writeString(fdiExtra);
    }

    public BaseFeatureType getActivityType() {
        return activityType;
    }

    /**
     * Evaluates if this item is available for the given patient.
     *
     * @param patient
     *         The patient whose security points should be checked.
     *
     * @return True if this item should be available based on the security points.
     */
    @Override
    public boolean isAvailableFor(IWPPatient patient) {
        // Take points ["WEB_ACCESS", "DENY_PROXY"]: the item is available only if the patient has
        // WEB_ACCESS and lacks DENY_PROXY. With only ["DENY_PROXY"], it is available unless the
        // patient has DENY_PROXY.
        if (securityPoints.isEmpty()) {
            return true;
        }

        ArrayList<String> positives = new ArrayList<>();
        ArrayList<String> negatives = new ArrayList<>();

        for (String securityPoint : securityPoints) {
            // Any point containing "deny" in any case counts as a negative. This toLowerCase uses
            // the default locale, unlike the TextUtil calls.
            if (securityPoint.toLowerCase().contains("deny")) {
                negatives.add(securityPoint);
            } else {
                positives.add(securityPoint);
            }
        }
        // Available by default only if there are no positives
        boolean isAvailable = positives.size() == 0;

        // Do we have any positive?
        for (String point : positives) {
            // Points are compared in uppercase, so their case in the XML does not matter.
            if (MyChartPerson.hasSecurityPoint(TextUtil.toUpperCaseUs(point), patient)) {
                isAvailable = true;
                break;
            }
        }
        // Any matching negative makes the item unavailable
        for (String point : negatives) {
            if (MyChartPerson.hasSecurityPoint(TextUtil.toUpperCaseUs(point), patient)) {
                return false;
            }
        }
        return isAvailable;
    }

    /**
     * With a package, targets the package and class component and copies every entry of
     * extraParams as a string extra. Without a package, it opens url with ACTION_VIEW, so the
     * system picks the handling app.
     */
    private Intent createAppIntent(Context context) {
        if (!StringUtils.isNullOrWhiteSpace(packageName)) {
            Intent response = TextViewUtil.createComponentIntent(context, packageName, className);
            for (Map.Entry<String, String> i:extraParams.entrySet()) {
                response.putExtra(i.getKey(), i.getValue());
            }
            return response;
        }
        // No package: open the url directly
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    private Intent createWebModeIntent(Context context) {
        return CustomWebModeJumpActivity.createIntent(context, getTitle(), webMode);
    }

    /**
     * Any mode other than External and Popup uses an in-app view. That view is the titled activity
     * when useTitledWebView is set; otherwise it is the web view fragment with a close button,
     * allowedHosts and the current proxy user context. External and Popup open the browser in a
     * new task.
     */
    private Intent createWebIntent(Context context) {
        if (launchMode != GetExtensibleLinkResponse.LaunchMode.External && launchMode != GetExtensibleLinkResponse.LaunchMode.Popup) {
            return useTitledWebView ? createTitledWebIntent(context) :
                    ComponentActivity.createIntent(context, MyChartWebViewFragment.newInstance(new DirectUrlArgs(url, allowedHosts, null, ProxyUser.getUserContext()), new ExtensibilityWebViewFragmentManager(), null, MyChartWebViewFragment.ButtonStyle.CLOSE));
        }
        Intent externaMode = IntentUtil.getBrowserIntent(url);
        externaMode.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return externaMode;
    }

    private Intent createTitledWebIntent(Context context) {
        // CLEAR_TOP is set and setPackage limits resolution to this app; the extras carry the
        // WebRTC flags and ask for links to open externally.
        Intent intent = TitledWebViewActivity.makeIntent(context, url, allowedHosts);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setPackage(context.getPackageName());
        intent.putExtra("is WebRTC", webRtcEnabled);
        intent.putExtra("show popup warning for embedded WebRTC", showWebRtcPopupWarning);
        intent.putExtra("open links externally", true);
        return intent;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    public String getDetails() {
        return details;
    }

    private void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public Drawable getIcon(Context context) {
        if (icon == null) {
            PackageManager packageManager = context.getPackageManager();

            if (iconBitmap != null) {
                icon = new BitmapDrawable(context.getResources(), iconBitmap);
            }
            if (icon == null && featureType == WPFeatureType.APP) {
                try {
                    icon = packageManager.getApplicationIcon(packageName);
                } catch (Exception ignored) {
                }
            }
        }
        return icon;
    }

    public void setFeatureType(WPFeatureType featureType) {
        this.featureType = featureType;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    private void setImageVersion(int version) {
        imageVersion = version;
    }

    /**
     * Sets the FDI id and the enabled flag together, as the factories do.
     */
    public void setFdiIdAndFlag(String id, boolean flag) {
        fdiId = id;
        enabled = flag;
    }

    public void setTitledWebView(boolean titledWebView) {
        this.useTitledWebView = titledWebView;
    }

    /**
     * Turning WebRTC on also turns on the titled web view; turning it off leaves the titled view
     * on.
     */
    public void setWebRtcEnabled(boolean webRtcEnabled) {
        this.webRtcEnabled = webRtcEnabled;
        this.useTitledWebView = this.useTitledWebView || webRtcEnabled;
    }

    /**
     * Follows the same one-way rule as setWebRtcEnabled for useTitledWebView.
     */
    public void setPopupWarning(boolean showWebRtcPopupWarning) {
        this.showWebRtcPopupWarning = showWebRtcPopupWarning;
        this.useTitledWebView = this.useTitledWebView || showWebRtcPopupWarning;
    }

    private void setResolvedType(WPFeatureType type) {
        resolvedType = type;
    }

    private void setAppStoreUrl(String appStoreUrl) {
        this.appStoreUrl = appStoreUrl;
    }

    private void setLaunchMode(GetExtensibleLinkResponse.LaunchMode launchMode) {
        this.launchMode = launchMode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getFdiId() {
        return fdiId;
    }

    public String getFdiSection() {
        return fdiSection;
    }

    public String getFdiExtra() {
        return fdiExtra;
    }

    public String getDisplayImageUrl() {
        return getImageURL();
    }

    public String getImageLabel() {
        return imageLabel;
    }

    public void setImageLabel(String imageLabel) {
        this.imageLabel = imageLabel;
    }

    public String getWebModeUrl() {
        return webModeUrl;
    }

    public String getFdiPlacement() {
        return fdiPlacement;
    }

    public String getFdiCategory() {
        return fdiCategory;
    }

    /**
     * For "package=com.x.app&Class=Main&mode=1&bad", gives package "com.x.app", class "Main" and
     * extras {mode=1}. Pairs like "bad" or "a=b=c" are skipped. The class and extras are cleared
     * first, so values from an earlier reply do not linger.
     */
    private void parsePackageUrl(String url) {
        className = "";
        // Clear the extra parameter holder
        extraParams.clear();

        if (StringUtils.isNullOrWhiteSpace(url)) {
            throw new AssertionError("Invalid URL as a package.");
        }
        String[] pairs = url.split("&");
        if (pairs.length == 0) {
            throw new AssertionError("The Package is missing in the URL.");
        }
        // Parse mandatory package name
        String[] packageData = pairs[0].split("=");
        // The first pair must be exactly one key, "package" in any case, with one value.
        if (packageData.length != 2 || (!TextUtil.toLowerCaseUs(packageData[0]).equals("package"))) {
            throw new AssertionError("The URL for package is not in a correct format.");
        }
        setPackageName(packageData[1]);
        setResolvedType(WPFeatureType.APP);
        if (pairs.length == 1) {
            return;
        }
        // Continue parsing the full URL with optional parameters
        int counter = 1;
        // A class is recognised only as the second pair, with its key in any case. counter is
        // advanced past it, so the loop starts at the first extra.
        String[] classData = TextUtil.toLowerCaseUs(pairs[1]).startsWith("class=")
                ? pairs[counter++].split("=") : null;
        if (classData != null) {
            if (classData.length != 2) {
                throw new AssertionError("The URL for package is not in a correct format.");
            }
            className = classData[1];
        }
        // Continue to parse the remaining optional objects
        for (; counter < pairs.length; counter++) {
            String key = pairs[counter];
            String[] parts = key.split("=");
            if (parts.length != 2) {
                continue;
            }
            // Store the data
            extraParams.put(parts[0], parts[1]);
        }
    }

    public String getFdiSubtitle() {
        return fdiSubtitle;
    }

    /**
     * onResult(true) follows a failed request or a launch where nothing could be started, and
     * onResult(false) follows a prompt closed without launching. onComplete follows an intent
     * handed to startIntent, whether directly or from the prompt.
     */
    public interface LaunchCallback {
        void onResult(boolean launchingToPopupWebView);

        void onComplete();
    }

    /**
     * The detail text goes into the subtitle slot of createFull.
     */
    public static CustomFeature createWithDetail(String id, boolean isEnabled, String detail) {
        return createFull(id, isEnabled, null, null, null, null, detail, null, null);
    }

    public static CustomFeature create(String id, boolean isEnabled) {
        return createWithParams(id, isEnabled, null, null, null);
    }

    public static CustomFeature createWithParams(String id, boolean isEnabled, String section, String category, String placement) {
        return createWithExtras(id, isEnabled, section, category, placement, null, null);
    }

    public static CustomFeature createWithExtras(String id, boolean isEnabled, String section, String category, String placement, String webModeUrl, String extra) {
        return createFull(id, isEnabled, section, category, placement, webModeUrl, null, null, extra);
    }

    /**
     * Each factory except createFromDetails ends here, producing an FDI feature whose unspecified
     * arguments stay null.
     */
    public static CustomFeature createFull(String id, boolean isEnabled, String section, String category, String placement, String webModeUrl, String subtitle, String relayValue, String fdiExtra) {
        CustomFeature feature = new CustomFeature();
        feature.fdiId = id;
        feature.enabled = isEnabled;
        feature.featureType = WPFeatureType.FDI;

        feature.fdiSection = section;
        feature.fdiCategory = category;
        feature.fdiPlacement = placement;
        feature.webModeUrl = webModeUrl;
        feature.fdiSubtitle = subtitle;
        feature.relayValue = relayValue;
        feature.fdiExtra = fdiExtra;
        return feature;
    }

    /**
     * Also produces an FDI feature, taking its id, icon URL and label from the details.
     */
    public static CustomFeature createFromDetails(FeatureDetails featureDetails, boolean isEnabled) {
        CustomFeature feature = new CustomFeature();
        feature.fdiId = featureDetails.getFeatureId();
        feature.enabled = isEnabled;
        feature.featureType = WPFeatureType.FDI;

        feature.imageUrl = featureDetails.getIcon();
        feature.setTitle(featureDetails.getLabel());

        return feature;
    }

    /**
     * Static entry point to the private startIntent, used by the prompt's confirm action.
     */
    public static void launchFeatureIntent(CustomFeature feature, Activity activity, Intent intent, boolean executeUserAction) {
        feature.startIntent(activity, intent, executeUserAction);
    }

    /**
     * Starts the intent with the user-action flag set to false.
     */
    public void launchIntent(Activity activity, Intent intent) {
        startIntent(activity, intent, false);
    }

    /**
     * A null activity is ignored. Otherwise the title, feature type, user-action flag and app
     * store URL go to TextViewUtil with the fixed request code 423.
     */
    private void startIntent(Activity activity, Intent intent, boolean executeUserAction) {
        if (activity == null) {
            return;
        }
        TextViewUtil.startIntentForResult(activity, intent, getTitle(), false, 423, getFeatureType(), executeUserAction, appStoreUrl);
    }
}
