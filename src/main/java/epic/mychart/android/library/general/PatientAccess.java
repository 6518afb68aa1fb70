/*
 * Models one patient the signed-in user can access: account ID, names, status, feature codes,
 * service areas, and photo and color data. An instance is built from an authentication response,
 * from a login model plus its index in the patient list, or from a Parcel. It can also start empty
 * and be filled by parseXml. The shown name comes from the nickname, then the name, then the legal
 * name. The photo comes from a cached bitmap, a URI or Base64 text, and falls back to an initials
 * image drawn in the patient's color. equals and hashCode depend only on the account ID, and
 * writeToParcel and the Parcel constructor share one fixed field order.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.images.PersonPhotoDataSource;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.todo.component.IPEToDoPatient;

import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.api.interfaces.IWPPersonPhotoListener;
import epic.mychart.android.library.api.interfaces.IWPUser;
import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.ViewUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.prelogin.WebServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PatientAccess implements IWPPatient, IPEToDoPatient, XmlParsable, Parcelable {
    /**
     * Raw sets of feature code strings; hasSecurityPoint looks only at enabledFeatures.
     */
    private Set enabledFeatures;
    private Set disabledFeatures;
    private String accountId;
    private String homeUrl;
    private boolean admitted;
    private String name;
    private String legalName;
    /**
     * tillDateIso holds the parsed date and tillDate the raw server text; formatTillDate prefers
     * the parsed date.
     */
    private Date tillDateIso;
    private String tillDate;
    private AccessStatus status;
    private String photoBase64;
    private Uri photoUri;
    private String nickname;
    private List serviceAreas;
    private String nowContextId;
    private boolean selfProxy;
    private boolean inED;
    private boolean needsDataFromHomeDeployment;
    private String extraIdentifier;
    private boolean careCompanionEnrolled;
    private boolean launchedForThisContext;
    /**
     * resolvePhoto stores the decoded photo here. updatePhoto can also set it directly, while
     * invalidatePhotoCache or a non-blank photo in parseXml clears it.
     */
    private Bitmap cachedPhoto;

    /**
     * This ticket is handed to every PersonPhotoDataSource built for loading, and updatePhoto sets
     * it to null.
     */
    private String photoBlobResourceTicket;
    /**
     * getColor and getTextColor use this index to pick a branded person color.
     */
    private int colorIndex;

    public PatientAccess(AuthenticateResponse response) {
        photoUri = null;
        photoBase64 = "";
        serviceAreas = new ArrayList();

        // With a null response, only the photo and service-area defaults above are set. The
        // feature sets and status stay null, and patientIndex keeps its -1 initializer.
        if (null == response) return; // safety

        accountId = response.getAccountId();
        disabledFeatures = response.getDisabledFeatures2();
        enabledFeatures = response.getEnabledFeatures2();
        homeUrl = response.getHomeUrl();
        admitted = response.isAdmitted();
        inED = response.isInED();
        name = response.getName();
        legalName = response.getLegalNameOrEmpty();
        needsDataFromHomeDeployment = false;
        status = AccessStatus.ACTIVE;
        tillDate = null;
        tillDateIso = null;
        // Field initializers run before the constructor body, so this 0 replaces the -1 given at
        // the patientIndex declaration.
        patientIndex = 0;
        photoBase64 = response.getPhotoBase64();
        nickname = response.getNickname();
        serviceAreas = response.getAllowedServiceAreas();
        nowContextId = response.getNowContextId();
        extraIdentifier = response.getSsoUsername();
        careCompanionEnrolled = response.isCareCompanionEnrolled();
        colorIndex = response.getColorIndex();
    }

    public PatientAccess(com.brivitra.patientengagement.authentication.login.models.PatientAccess patientAccess, int patientIndex) {
        photoUri = null;
        photoBase64 = "";
        serviceAreas = new ArrayList();

        accountId = patientAccess.getAccountID();

        // Both sets start empty, so lookups and parceling work even when the model carries no
        // feature information.
        disabledFeatures = new HashSet();
        enabledFeatures = new HashSet();

        // read information about enabled/disabled features
        if (patientAccess.getFeatureInformation() != null) {
            if (patientAccess.getFeatureInformation().getDisabledFeatures() != null) {
                disabledFeatures.addAll(patientAccess.getFeatureInformation().getDisabledFeatures());
            }
            if (patientAccess.getFeatureInformation().getEnabledFeatures() != null) {
                enabledFeatures.addAll(patientAccess.getFeatureInformation().getEnabledFeatures());
            }
        }

        homeUrl = patientAccess.getHomeURL();
        admitted = patientAccess.isAdmitted();
        inED = patientAccess.isInED();
        name = patientAccess.getName();
        legalName = patientAccess.getLegalName();
        needsDataFromHomeDeployment = patientAccess.isNeedsDataFromHomeDeployment();
        // A null status becomes "" before AccessStatus.fromValue; any other value is lower-cased
        // first.
        status = AccessStatus.fromValue(patientAccess.getStatus() != null ? patientAccess.getStatus().toLowerCase() : "");
        tillDate = patientAccess.getTillDate();
        tillDateIso = DateUtil.parseDate(patientAccess.getTillDateISO(), DateUtil.DateFormatType.SERVER_DATE);
        // getWebServiceUrl later uses this index to find this patient again in the current user's
        // patient list.
        this.patientIndex = patientIndex;
        photoBase64 = patientAccess.getPhotoBase64();
        photoBlobResourceTicket = patientAccess.getPhotoBlobResourceTicket();
        nickname = patientAccess.getDisplayName();
        if (patientAccess.getAllowedServiceAreas() != null) {
            // Arrays.asList returns a fixed-size list. Later adds to serviceAreas, for example
            // from parseXml, would throw UnsupportedOperationException.
            serviceAreas = Arrays.asList(patientAccess.getAllowedServiceAreas());
        }
        nowContextId = patientAccess.getNowContextID();
        careCompanionEnrolled = patientAccess.isCareCompanionEnrolled();
        colorIndex = patientAccess.getColorIndex();
        selfProxy = patientAccess.isSelfProxy();
        // This constructor never sets extraIdentifier, so it stays null, and writeToParcel writes
        // it as "".
        launchedForThisContext = patientAccess.isLaunchedForThisContext();
    }

    public boolean isLaunchedForThisContext() {
        return launchedForThisContext;
    }

    /**
     * Whether this patient is shown by the name the user gave it (its nickname) rather than by its
     * own name.
     */
    public boolean usesContextName() {
        return !TextUtil.isEmpty(nickname);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public List getServiceAreas() {
        return serviceAreas;
    }

    public boolean hasServiceAreas() {
        return serviceAreas.size() > 0;
    }

    // region IPEToDoPatient

    @Override
    public String getIdentifier() {
        return getWPRID();
    }

    @Override
    public String getFullname() {
        // getName maps null to "", so a null, empty or blank name falls through to the legal name,
        // which getLegalName also never returns as null.
        if (!StringUtils.isNullOrWhiteSpace(getName())) return getName();
        else return getLegalName();
    }

    @Override
    public boolean isProxySubject() {
        return SessionUtil.isProxyPerson((IWPPerson) this);
    }

    @Override
    public List getAlerts() {
        return AlertManager.getInstance().getAlertsForPatient(this);
    }

    @Override
    public String getNickname() {
        // A stored nickname wins. A null or empty nickname falls back to getFullname: for example,
        // nickname "" with name "X" returns "X".
        if (!TextUtil.isEmpty(nickname)) {
            return nickname;
        }

        return getFullname();
    }

    @Override
    public String getNickname(Context context, boolean useHelper) {
        String displayName = null;
        if (useHelper) {
            // The helper's answer is kept only when it is not null or blank. Otherwise, and
            // whenever useHelper is false, getNickname() decides.
            displayName = NicknameHelper.getNicknameFor(context, this, true);
        }
        if (StringUtils.isNullOrWhiteSpace(displayName)) {
            displayName = getNickname();
        }

        return displayName;
    }

    @Override
    public String getNowContextId() {
        return nowContextId;
    }

    @Override
    public void setNowContextId(String contextId) {
        this.nowContextId = contextId;
    }

    // endregion

    // Returns either the photo for this person, or a colored icon with the nickname's initials on top.
    @Override
    public Bitmap getPhoto(final Context context, boolean defaultImageWithInitials, final IWPPersonPhotoListener listener) {
        // Adapts the bitmap listener to an image-loader listener. The inner getPhoto may replace a
        // failed load with an initials image, so onBitmapFailedToLoad is reached only when
        // defaultImageWithInitials is false.
        return getPhoto(context, defaultImageWithInitials, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable drawable, IImageDataSource dataSource) {
                if (listener != null) listener.onBitmapLoaded(drawable.getBitmap());
            }

            @Override
            public void onImageLoadFailed(IImageDataSource dataSource) {
                if (listener != null) listener.onBitmapFailedToLoad();
            }
        });
    }

    @Override
    public Bitmap getPhoto(Context context, IImageLoaderListener listener) {
        return getPhoto(context, true, listener);
    }

    @Override
    public Bitmap getPhoto(Context context, boolean defaultImageWithInitials, IImageLoaderListener listener) {
        // With a null listener, no asynchronous load starts and only the local photo is returned.
        if (listener != null) {
            // Set up a wrapper listener to intercept the first load try.
            // If the load fails, set an image with initials on top when requested.
            // A successful load is passed straight to the real listener.
            final boolean withInitials = defaultImageWithInitials;
            final Context localContext = context;
            // resolvePhoto runs at call time, so the data source carries whatever bitmap is cached
            // or decodable right now.
            ImageLoader.loadImage(context, new PersonPhotoDataSource(this, photoBlobResourceTicket, resolvePhoto(context)), new IImageLoaderListener() {
                @Override
                public void onImageLoaded(BitmapDrawable drawable, IImageDataSource dataSource) {
                    listener.onImageLoaded(drawable, dataSource);
                }

                @Override
                public void onImageLoadFailed(IImageDataSource dataSource) {
                    if (withInitials) {
                        // The 150 dp photo size is converted to pixels for the current display
                        // before the initials image is drawn.
                        int targetWidth = (int)UiUtil.convertDPtoPX(localContext, PHOTO_DIMENSION_DP);
                        Bitmap loadedBitmap = UiUtil.getImageWithInitials(localContext, null, getColor(localContext), getNickname(), targetWidth);
                        listener.onImageLoaded(new BitmapDrawable(localContext.getResources(), loadedBitmap), dataSource);
                    } else {
                        listener.onImageLoadFailed(dataSource);
                    }
                }
            });
        }

        // This synchronous result does not depend on the asynchronous load. Callers get a local
        // image now and may get another one through the listener later.
        return loadLocalPhoto(context, defaultImageWithInitials);
    }

    private Bitmap loadLocalPhoto(Context context, boolean importPhotoOnFailure) {
        // Asks the image loader for the image it already holds for this person under the current
        // server theme; the result may be null.
        Bitmap bitmap = ImageLoader.getLocalImage(new PersonPhotoDataSource(this, photoBlobResourceTicket, resolvePhoto(context)), WebServer.getCurrentTheme());
        // When the flag is set, the method returns whatever getImageWithInitials produces. That
        // call receives the local bitmap (possibly null), this patient's color and the display
        // name.
        if (importPhotoOnFailure) {
            int targetWidth = (int)UiUtil.convertDPtoPX(context, PHOTO_DIMENSION_DP);
            bitmap = UiUtil.getImageWithInitials(context, bitmap, getColor(context), getNickname(), targetWidth);
        }
        return bitmap;
    }

    private Bitmap resolvePhoto(Context context) {
        // Sources are tried in order: cached bitmap, then photoUri, then Base64 text. The first
        // one that applies is stored in cachedPhoto, so later calls skip loading or decoding.
        if (cachedPhoto != null) {
            return cachedPhoto;
        } else if (photoUri != null) {
            cachedPhoto = TextViewUtil.loadBitmap(context, photoUri);
            return cachedPhoto;
        } else if (!TextUtil.isEmpty(photoBase64)) {
            // Base64.decode throws IllegalArgumentException on malformed text.
            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode; cachedPhoto
            // then stays null and the next call decodes again.
            byte[] decodedImageData = Base64.decode(photoBase64, Base64.DEFAULT);
            cachedPhoto = BitmapFactory.decodeByteArray(decodedImageData, 0, decodedImageData.length);
            return cachedPhoto;
        }
        return null;
    }

    public void setPhotoUri(Uri uri) {
        photoUri = uri;
        // Clearing the Base64 text leaves the URI as the only stored photo source, and
        // invalidating the cache makes resolvePhoto load from it.
        photoBase64 = "";
        invalidatePhotoCache();
    }

    private void refreshAccountPhoto() {
        // Drops the stored photo of this account from the image cache, so a newly received server
        // photo is used in place of the stale one.
        ImageLoader.invalidateCache(new PersonPhotoDataSource(this, null, null));
    }

    /**
     * Starts with empty strings and default flags. patientIndex keeps -1 and colorIndex is 0.
     */
    public PatientAccess() {
        photoUri = null;
        photoBase64 = "";
        serviceAreas = new ArrayList();
        accountId = "";
        disabledFeatures = null;
        // The feature sets stay null here, so toString, writeToParcel and hasSecurityPoint throw
        // until parseXml fills them.
        enabledFeatures = null;
        homeUrl = "";
        admitted = false;
        inED = false;
        name = "";
        legalName = "";
        needsDataFromHomeDeployment = false;
        status = AccessStatus.ACTIVE;
        tillDate = null;
        tillDateIso = null;
        selfProxy = false;
        nowContextId = null;
        extraIdentifier = "";
        careCompanionEnrolled = false;
        launchedForThisContext = false;
    }

    @Override
    public int hashCode() {
        // getAccountId never returns null, so this hash is defined for every instance and agrees
        // with equals, which also compares only account IDs. As a result, two instances with no
        // account ID count as equal.
        return getAccountId().hashCode() + 403;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PatientAccess)) {
            return false;
        }

        PatientAccess compareTo = (PatientAccess)o;
        return compareTo.getAccountId().equals(getAccountId());
    }

    @Override
    public String toString() {
        // Writes only the account ID, home URL, name, status (through its toString) and the two
        // feature sets as tag-wrapped lines.
        StringBuilder result = new StringBuilder();
        result.append("<AccountID>");
        result.append(accountId);
        result.append("</AccountID>\n");

        result.append("<HomeURL>");
        result.append(homeUrl);
        result.append("</HomeURL>\n");

        result.append("<Name>");
        result.append(name);
        result.append("</Name>\n");

        result.append("<Status>");
        result.append(status);
        result.append("</Status>\n");

        result.append("<DisabledFeatures>\n");
        for (String feature : (Iterable<? extends String>) disabledFeatures) {
            result.append("\t<Feature>");
            result.append(feature);
            result.append("</Feature>\n");
        }
        result.append("</DisabledFeatures>\n");

        result.append("<EnabledFeatures>\n");
        for (String feature : (Iterable<? extends String>) enabledFeatures) {
            result.append("\t<Feature>");
            result.append(feature);
            result.append("</Feature>\n");
        }
        result.append("</EnabledFeatures>");

        return result.toString();
    }

    public String getHomeUrl()
    {
        return homeUrl;
    }

    public String formatTillDate(Context context, DateUtil.DateFormatType format) {
        // The parsed ISO date is formatted in the requested format. Without it, the raw server
        // text is returned unchanged, or "" when that is null too.
        if (tillDateIso != null) {
            return DateUtil.formatDate(context, tillDateIso, format);
        }

        return (tillDate == null) ? "" : tillDate;
    }

    public boolean isSelfProxy() {
        return selfProxy;
    }

    public String getFormattedTillDate(Context context) {
        return formatTillDate(context, DateUtil.DateFormatType.FULL);
    }

    @Override
    public boolean hasSecurityPoint(String securityPoint) {
        // The query is upper-cased with Locale.US, so it matches only set entries stored in upper
        // case: "abc" looks up "ABC". A null query throws NullPointerException.
        return getEnabledFeatures3().contains(securityPoint.toUpperCase(Locale.US));
    }

    public AccessStatus getStatus()
    {
        return status;
    }

    @Override
    public int getPatientIndex() {
        return patientIndex;
    }

    /**
     * The -1 remains for instances built by the no-argument constructor or from a null
     * authentication response.
     */
    private int patientIndex = -1;

    public String getName()
    {
        return (name == null) ? "" : name;
    }

    public Set getEnabledFeatures3()
    {
        return enabledFeatures;
    }

    public PatientAccess(Parcel parcel)
    {
        // The parcel carries no Base64 text, blob ticket or cached bitmap, so in a copy
        // resolvePhoto can only use photoUri.
        photoUri = null;
        photoBase64 = "";
        serviceAreas = new ArrayList();

        // Reads must follow writeToParcel's order exactly: five strings, the till-date long, the
        // status name, two feature arrays, nickname, index, photo URI, service areas, six flags,
        // context ID, extra identifier and color index.
        accountId = parcel.readString();
        homeUrl = parcel.readString();
        name = parcel.readString();
        legalName = parcel.readString();
        tillDate = parcel.readString();

        long longTime = parcel.readLong();
        // -1 is the marker writeToParcel uses for a missing date, so it becomes null here.
        if (longTime != -1)
        {
            tillDateIso = new Date(longTime);
        }

        // valueOf needs the exact enum constant name, which writeToParcel supplies through name().
        // An unknown name throws IllegalArgumentException.
        status = AccessStatus.valueOf(parcel.readString());

        enabledFeatures = new HashSet(Arrays.asList(parcel.createStringArray()));
        disabledFeatures = new HashSet(Arrays.asList(parcel.createStringArray()));

        nickname = parcel.readString();
        patientIndex = parcel.readInt();

        String uri = parcel.readString();
        // An empty string stands for no URI, so a null photoUri comes back as null.
        photoUri = TextUtil.isEmpty(uri) ? null : Uri.parse(uri);

        // readStringList appends into the fresh empty list created at the top of this constructor.
        parcel.readStringList(serviceAreas);

        // Flag positions 0 to 5 must match the indexes used in writeToParcel.
        boolean[] boolArray = new boolean[6];
        parcel.readBooleanArray(boolArray);

        admitted = boolArray[0];
        needsDataFromHomeDeployment = boolArray[1];
        selfProxy = boolArray[2];
        inED = boolArray[3];
        careCompanionEnrolled = boolArray[4];
        launchedForThisContext = boolArray[5];

        nowContextId = parcel.readString();
        extraIdentifier = parcel.readString();
        colorIndex = parcel.readInt();
    }

    public void invalidatePhotoCache() {
        // Clears both the in-memory bitmap and the image loader's entry for this person, so the
        // next getPhoto resolves the photo again.
        cachedPhoto = null;
        ImageLoader.invalidateCache(new PersonPhotoDataSource(this, null, null));
    }

    @Override
    public void updateNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public void updateColorIndex(int updatedIndex) {
        this.colorIndex = updatedIndex;
    }

    @Override
    public void updatePhoto(Bitmap photo) {
        // The new bitmap becomes the first source resolvePhoto returns. A null photo also drops
        // the Base64 text, leaving photoUri as the only stored source. The blob ticket is dropped
        // in both cases.
        this.cachedPhoto = photo;
        if (photo == null) {
            this.photoBase64 = "";
        }
        this.photoBlobResourceTicket = null;
    }

    @Override
    public IWPPatient asPatient() {
        return this;
    }

    @Override
    public IWPUser asUser() {
        // A patient access is not a user, so callers always get null here.
        return null;
    }

    @Override
    public boolean isAdmitted() {
        return admitted;
    }

    @Override
    public boolean isInED() {
        return inED;
    }

    public boolean isCareCompanionEnrolled() {
        return careCompanionEnrolled;
    }

    public String getLegalName() {
        return legalName == null ? "" : legalName;
    }

    // region IWPPatient

    private static final int PHOTO_DIMENSION_DP = 150;

    @Override
    public String getAccountId() {
        // Null is mapped to "", so equals, hashCode and getWPRID never see null.
        return (accountId == null) ? "" : accountId;
    }

    /**
     * A patient access holds no encrypted account ID.
     */
    @Override
    public String getEncryptedIdentifier() {
        return "";
    }

    /**
     * A patient access carries no licensed features, so none is reported enabled.
     */
    @Override
    public boolean isLicensedFeatureEnabled(@NonNull String featureName) {
        return false;
    }

    public String getWPRID() {
        return getAccountId();
    }

    @Override
    public String getWebServiceUrl(UrlType urlType) {
        if (urlType == UrlType.Interconnect) {
            // Looks up the patient at this object's index in the current user, or the default
            // user, and returns that patient's web-service URL. The index must therefore be this
            // patient's position in that list. Every other URL type gives null.
            return MyChartManager.getUrlForWebServices(ProxyUser.getCurrentUserOrDefault().getPatientAt(getPatientIndex()));
        }

        return null;
    }

    @Override
    public int getColor(Context context) {
        OrganizationContext organizationContext = ContextProvider.get().getContext();
        // The branded color applies only when an organization context exists, its organization
        // offers HOME_PAGE, and a session is active. Otherwise the color is derived from the
        // account ID.
        if (organizationContext != null && organizationContext.getOrganization() != null &&
                organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE) && SessionUtil.getSession() != null) {
            int resolvedColor = SessionUtil.getSession().getBrandingConfiguration().getPersonColor(context, colorIndex);
            // A 0 from the index lookup counts as no color, and the lookup is retried with this
            // person as the key.
            if (resolvedColor == 0) {
                resolvedColor = SessionUtil.getSession().getBrandingConfiguration().getPersonColor(context, this);
            }
            return resolvedColor;
        } else {
            return ViewUtil.getColorForKey(context, getAccountId());
        }
    }

    @Override
    public int getTextColor(Context context) {
        OrganizationContext organizationContext = ContextProvider.get().getContext();
        if (organizationContext != null && organizationContext.getOrganization() != null &&
                organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE) && SessionUtil.getSession() != null) {
            int resolvedColor = SessionUtil.getSession().getBrandingConfiguration().getPersonTextColor(context, colorIndex);
            if (resolvedColor == 0) {
                resolvedColor = SessionUtil.getSession().getBrandingConfiguration().getPersonTextColor(context, this);
            }
            return resolvedColor;
        } else {
            // Uses the same gating as getColor; the fallback is the darkened account-ID color.
            return MyChartBrandingConfiguration.darkenColor(ViewUtil.getColorForKey(context, getAccountId()));
        }
    }

    // endregion

    // region XML

    private static final String DISABLED_FEATURES_ELEMENT = "DisabledFeatures";
    private static final String ENABLED_FEATURES_ELEMENT = "EnabledFeatures";
    private static final String SERVICE_AREA_ELEMENT = "allowedserviceareas";

    @Override
    public void parseXml(XmlPullParser xpp, String hintTagName) throws IOException, XmlPullParserException {

        // Tag names are lower-cased with a US locale before the switch, so matching ignores case,
        // and unknown tags are skipped. nextText consumes up to the end tag, so the loop's next()
        // moves past it.
        int type = xpp.next();
        while (XmlUtils.shouldContinue(xpp, type, hintTagName)) {
            if (type == XmlPullParser.START_TAG) {
                switch (TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(xpp))) {
                    case "accountid":
                        accountId = xpp.nextText();
                        break;
                    case "homeurl":
                        homeUrl = xpp.nextText();
                        break;
                    case "name":
                        name = xpp.nextText();
                        break;
                    case "legalname":
                        legalName = xpp.nextText();
                        break;
                    case "colorindex":
                        // A non-numeric value makes Integer.parseInt throw NumberFormatException,
                        // which propagates out of parseXml.
                        colorIndex = Integer.parseInt(xpp.nextText());
                        break;
                    case "photo":
                        photoBase64 = xpp.nextText();

                        // Only a non-blank photo clears cachedPhoto and drops the loader's copy. A
                        // blank one still replaces photoBase64 but keeps any cached bitmap.
                        if (!StringUtils.isNullOrWhiteSpace(photoBase64)) {
                            cachedPhoto = null;
                            refreshAccountPhoto();
                        }
                        break;
                    case "displayname":
                        nickname = TextUtil.trimOrEmpty(xpp.nextText());
                        break;
                    case "status":

                        String aStatus = xpp.nextText();
                        // Both empty text and any value that fromValue rejects fall back to
                        // ACTIVE.
                        if (TextUtil.isEmpty(aStatus)) {
                            status = AccessStatus.ACTIVE;
                        } else {
                            try {
                                status = AccessStatus.fromValue(aStatus);
                            } catch (Exception e) {
                                status = AccessStatus.ACTIVE;
                            }
                        }

                        break;
                    case "tilldate":
                        tillDate = xpp.nextText();
                        break;
                    case "tilldateiso":
                        tillDateIso = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.SERVER_DATE);
                        break;
                    case "isadmitted":
                        // Boolean.parseBoolean gives true only for "true" in any case; anything
                        // else, including empty text, gives false.
                        admitted = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "isined":
                        inED = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "needsdatafromhomedeployment":
                        needsDataFromHomeDeployment = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "isselfproxy":
                        selfProxy = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "iscarecompanionenrolled":
                        careCompanionEnrolled = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "disabledfeatures":
                        // Each feature element replaces the set with a fresh one, so if the
                        // element repeats, only the last list is kept.
                        disabledFeatures = new HashSet();
                        XmlUtils.collectStrings(xpp, type, disabledFeatures, DISABLED_FEATURES_ELEMENT);
                        break;
                    case "enabledfeatures":
                        enabledFeatures = new HashSet();
                        XmlUtils.collectStrings(xpp, type, enabledFeatures, ENABLED_FEATURES_ELEMENT);
                        break;
                    case "allowedserviceareas":
                        // Service areas are added to the existing list instead of replacing it, so
                        // a repeated element or a second parse appends more entries.
                        XmlUtils.collectStrings(xpp, type, serviceAreas, SERVICE_AREA_ELEMENT);
                        break;
                    case "nowcontextid":
                        nowContextId = xpp.nextText();
                        break;
                }
            }

            type = xpp.next();
        }
    }

    // endregion

    // region IParcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes must follow the Parcel constructor's read order exactly.
        out.writeString(accountId);
        out.writeString(homeUrl);
        out.writeString(name);
        out.writeString(legalName);
        out.writeString(tillDate);
        // -1 marks a missing date; the Parcel constructor turns it back into null.
        out.writeLong(tillDateIso == null ? -1 : tillDateIso.getTime());
        // A null status is written as ACTIVE so that AccessStatus.valueOf can read it back.
        out.writeString(status == null ? AccessStatus.ACTIVE.name() : status.name());

        // Feature sets are written as String arrays, which requires every element to be a String.
        out.writeStringArray((String[])enabledFeatures.toArray(new String[enabledFeatures.size()]));
        out.writeStringArray((String[])disabledFeatures.toArray(new String[disabledFeatures.size()]));

        out.writeString(nickname);
        out.writeInt(patientIndex);
        out.writeString(photoUri == null ? "" : photoUri.toString());

        out.writeStringList(serviceAreas);

        boolean[] boolArray = new boolean[6];
        boolArray[0] = admitted;
        boolArray[1] = needsDataFromHomeDeployment;
        boolArray[2] = selfProxy;
        boolArray[3] = inED;
        boolArray[4] = careCompanionEnrolled;
        boolArray[5] = launchedForThisContext;
        out.writeBooleanArray(boolArray);

        out.writeString(nowContextId);

        // A null extraIdentifier is written as "", so readers never get null for it.
        out.writeString(extraIdentifier != null ? extraIdentifier : "");
        out.writeInt(colorIndex);
    }

    public static final Parcelable.Creator<PatientAccess> CREATOR = new Parcelable.Creator<PatientAccess>() {
        @Override
        public PatientAccess createFromParcel(Parcel source) {
            return new PatientAccess(source);
        }

        @Override
        public PatientAccess[] newArray(int size) {
            return new PatientAccess[size];
        }
    };

    // endregion
}
