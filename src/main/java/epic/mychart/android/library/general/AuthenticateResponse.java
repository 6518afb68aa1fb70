/*
 * Holds the signed-in user's login data and serves it back through the IWPUser and IPEUser
 * interfaces. An instance is filled in one of three ways: copied field by field from the
 * authentication module's login model, rebuilt from a Parcel that writeToParcel wrote, or, for the
 * login status alone, read from an XML reply by parseXml. Per-year feature sets are folded into
 * long bit masks, and security points are kept as string sets. Name, color and photo lookups go to
 * the session's first patient when the user is a patient, and otherwise use this object's own
 * fields and session-wide helpers. The parcel writer and the Parcel constructor must handle the
 * same fields in the same order.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.IFeatureBit;
import com.brivitra.patientengagement.authentication.login.models.LoginConfigData;
import com.brivitra.patientengagement.authentication.login.models.MyChartUser;
import com.brivitra.patientengagement.authentication.login.models.ServerConfigData;
import com.brivitra.patientengagement.authentication.models.TicketEncryptionMethod;
import com.brivitra.patientengagement.authentication.models.SessionTicket;
import com.brivitra.patientengagement.authentication.login.utilities.LoginStatus;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.images.PersonPhotoDataSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.IWPPersonPhotoListener;
import epic.mychart.android.library.api.interfaces.IWPUser;
import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.prelogin.AuthenticationService;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.timer.SessionTimer;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.utilities.ViewUtil;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.SessionTokenProvider;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a user signed in to a MyChart server, holding the data returned from the login request
 */
public class AuthenticateResponse implements Parcelable, IWPUser, IPEUser, XmlParsable {
    private String accountId;
    private String homeUrl;
    private String name;
    private String legalName;
    private String showTerms;
    /**
     * Session ticket copied at login; setToken updates the ticket held by SessionUtil, not this
     * field.
     */
    private SessionTicket ticket;
    private long ticketTimeout;
    private long deviceTimeout;
    /**
     * Defaults to true, so an instance built with the no-argument constructor routes name, color
     * and photo lookups through getPatient().
     */
    private boolean isPatient = true;
    private boolean isReadOnlyServer;

    /**
     * One bit mask per year, each the OR of that year's server feature flag values as built by
     * featureMask; they stay 0 when nothing set them.
     */
    private long available2011Features;
    private long available2012Features;
    private long available2013Features;
    private long available2014Features;
    private long available2015Features;
    private long available2016Features;
    private long available2017Features;
    private long available2018Features;
    private long available2019Features;
    private long available2020Features;
    private long available2021Features;
    private long available2022Features;
    private long available2023Features;
    private long available2024Features;
    /**
     * Decoded or supplied profile photo; getPhotoBitmap fills it from photoBase64 on first use,
     * and it is not written to a parcel.
     */
    private Bitmap cachedPhoto;

    /**
     * Security point names from login; final, so the Parcel constructor clears and refills them in
     * place rather than replacing them. The initial capacity of 200 only sizes the table.
     */
    private final Set disabledFeatures = new HashSet<>(200);
    private final Set enabledFeatures = new HashSet<>(200);

    private boolean isAdmitted;
    private boolean allowRxRefill;
    private boolean showNonProductionWarning;
    private boolean isInED;

    private boolean finlandEnv;
    private boolean careCompanionEnrolled;
    private boolean canRedirectToPasswordReset;
    private boolean maxPasswordResetTriesReached;

    private String displayName;
    private CommunityUtil.CommunityConsentStatus communityConsentStatus = CommunityUtil.CommunityConsentStatus.NoStatus;

    /**
     * Filled with addAll at construction, so a list from the login model is copied in, and getters
     * hand out this same mutable list.
     */
    private ArrayList allowedServiceAreas = new ArrayList<>();
    private ArrayList allowedHosts = new ArrayList<>();

    private String bannerLogoFileName;

    private String nowContextId;
    private String brandingConfigUrl;
    /**
     * Base64 form of the photo, decoded lazily by getPhotoBitmap; updatePhoto resets it when the
     * photo is removed so the old image is not decoded again.
     */
    private String photoBase64 = "";

    /**
     * Index into the session's color provider; getColor and getTextColor treat a provider result
     * of 0 for this index as no color and fall back.
     */
    private int colorIndex;
    private boolean restrictedToProxySubject;
    private boolean usingBluetoothBeacons;
    private boolean launchedForUserContext;

    private String samlToken;
    private boolean requiresCopyrightLink;
    private ArrayList allowedLocales = new ArrayList<>();
    private String defaultLocale;
    private String serverPrimaryLocale;

    /**
     * Reset to false when built from the login model; only setPhotoNeedsReload changes it
     * afterwards, and it is not parcelled.
     */
    private boolean photoNeedsReload;
    private TicketEncryptionMethod encryptionMethod;
    /**
     * Set only by the login-model constructor; an instance rebuilt from a parcel has it null.
     */
    private TwoFactorAuthenticationStatus twoFactorStatus;
    private String twoFactorAllowedDestinations;
    private boolean allowTrustedDevices;
    private String maskedEmail;
    private String maskedPhone;
    private String photoBlobResourceTicket;
    private String authUsername;
    private String ssoUsername;
    private String sessionAffinityCookie;
    private boolean isLoginWithCentral;
    private boolean sessionCleared;
    /**
     * Filled only by parseXml; stays null for instances built any other way.
     */
    private LoginStatus loginStatus;

    /**
     * Standard Parcelable factory; createFromParcel hands the parcel to the Parcel constructor,
     * which must read in writeToParcel's order.
     */
    public static final Parcelable.Creator<AuthenticateResponse> CREATOR = new Parcelable.Creator<AuthenticateResponse>() {
        @Override
        public AuthenticateResponse createFromParcel(Parcel parcel) {
            return new AuthenticateResponse(parcel);
        }

        @Override
        public AuthenticateResponse[] newArray(int size) {
            return new AuthenticateResponse[size];
        }
    };

    /**
     * Instance field pointing at the same shared CREATOR object.
     */
    public Parcelable.Creator<AuthenticateResponse> creator = CREATOR;

    /**
     * Reads the login status of an authenticate reply (its numeric "Status" element); the other
     * fields of this class come from the authentication module's response.
     */
    @Override
    public void parseXml(XmlPullParser parser, String segmentName) throws IOException, XmlPullParserException {
        // Move past the segment's start tag before the loop so the first iteration looks at its
        // first child event.
        int eventType = parser.next();
        // Loops until XmlUtils.shouldContinue reports the end of the named segment; every other
        // element is skipped.
        while (XmlUtils.shouldContinue(parser, eventType, segmentName)) {
            if (eventType == XmlPullParser.START_TAG && XmlUtils.currentLocalName(parser).equalsIgnoreCase("Status")) {
                // The Status element's text is trimmed and parsed as an int, so text that is not a
                // number throws NumberFormatException; nextText leaves the parser on the element's
                // end tag before parser.next() moves on.
                loginStatus = LoginStatus.Companion.getEnum(Integer.parseInt(parser.nextText().trim()));
            }
            eventType = parser.next();
        }
    }

    /**
     * The result of the login this reply answers.
     */
    public AuthenticationService.LoginResult getLoginResult() {
        // Maps the status read by parseXml; if parseXml never ran, loginStatus is still null when
        // it is passed on.
        return AuthenticationService.LoginResult.fromNewAuth(loginStatus);
    }

    /**
     * Whether the session state (account settings, web app session and caches) was cleared after
     * this login.
     */
    public void setSessionCleared(boolean sessionCleared) {
        this.sessionCleared = sessionCleared;
    }

    public TwoFactorAuthenticationStatus getTwoFactorAuthenticationStatus() {
        return twoFactorStatus;
    }

    @Override
    public String getNickname() {
        // Passes a null context and no full-name fallback flag to the two-argument overload.
        return getNickname(null, false);
    }

    @Override
    public Bitmap getPhoto(Context context, boolean includeInitials, final IWPPersonPhotoListener photoListener){
        // Adapts the Bitmap-based listener to the image loader's listener by unwrapping the
        // BitmapDrawable; a null photoListener still starts the load but ignores both callbacks.
        return getPhoto(context, includeInitials, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable bitmapDrawable, IImageDataSource dataSource) {
                if(photoListener != null) {
                    photoListener.onBitmapLoaded(bitmapDrawable.getBitmap());
                }
            }

            @Override
            public void onImageLoadFailed(IImageDataSource dataSource) {
                if(photoListener != null) {
                    photoListener.onBitmapFailedToLoad();
                }
            }
        });
    }

    /**
     * Used by the Parcel constructor after the stored name is turned back into the enum constant.
     */
    private void setEncryptionMethod(TicketEncryptionMethod ticketEncryptionMethod){
        this.encryptionMethod = ticketEncryptionMethod;
    }

    @Override
    public String getNickname(Context context, boolean fullnameFallback){
        // Patients are described by the session's first patient record; only non-patient users
        // fall back to this object's own display name.
        IPEPatient currentUserPatient = getPatient();
        if(currentUserPatient != null){
            return currentUserPatient.getNickname(context, fullnameFallback);
        } else {
            String nickname = displayName;
            // A blank or missing display name falls back to getFullname, which may itself return
            // an empty string.
            if(StringUtils.isNullOrWhiteSpace(nickname)){
                nickname = getFullname();
            }
            return nickname;
        }
    }

    @Override
    public Bitmap getPhoto(Context context, IImageLoaderListener imageLoaderListener) {
        // Always asks for an initials image when no photo can be loaded.
        return getPhoto(context, true, imageLoaderListener);
    }

    public void setPhotoNeedsReload(boolean photoNeedsReload) {
        this.photoNeedsReload = photoNeedsReload;
    }

    @Override
    public Bitmap getPhoto(final Context context, final boolean withInitials, final IImageLoaderListener imageLoaderListener){
        // Without a listener nothing is loaded in the background and only the local photo is
        // returned.
        if(imageLoaderListener != null) {
            // The data source carries the blob ticket and any decoded photo so the loader can use
            // whichever is present; results are passed to the caller's listener.
            ImageLoader.loadImage(context, new PersonPhotoDataSource(this, photoBlobResourceTicket, getPhotoBitmap()), new IImageLoaderListener() {
                @Override
                public void onImageLoaded(BitmapDrawable bitmapDrawable, IImageDataSource dataSource) {
                    imageLoaderListener.onImageLoaded(bitmapDrawable, dataSource);
                }

                @Override
                public void onImageLoadFailed(IImageDataSource dataSource) {
                    // On a failed load with initials requested, the caller still gets a success
                    // callback, with a 150 dp initials image in the user's color instead of a
                    // failure.
                    if(withInitials) {
                        int size = (int)UiUtil.convertDPtoPX(context, 150);
                        Bitmap withInitial = UiUtil.getImageWithInitials(context, null,
                                getColor(context), getNickname(), size);
                        imageLoaderListener.onImageLoaded(new BitmapDrawable(context.getResources(), withInitial), dataSource);
                    } else {
                        imageLoaderListener.onImageLoadFailed(dataSource);
                    }
                }
            });
        }
        // Returned at once in every case, independent of the background load; this is what a
        // caller sees before any callback fires.
        return getLocalPhoto(context, withInitials);
    }

    /**
     * Builds the photo synchronously from locally held data for the current theme; with initials
     * requested the result goes through UiUtil.getImageWithInitials at 150 dp, even when the local
     * bitmap is null.
     */
    private Bitmap getLocalPhoto(Context context, boolean withInitials) {
        Bitmap bitmap = ImageLoader.getLocalImage(new PersonPhotoDataSource(this, photoBlobResourceTicket, getPhotoBitmap()), WebServer.getCurrentTheme());
        if(withInitials){
            int size = (int)UiUtil.convertDPtoPX(context, 150);
            return UiUtil.getImageWithInitials(context, bitmap,
                    getColor(context), getNickname(), size);
        }
        return bitmap;
    }

    public AuthenticateResponse () {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * mirrored on the other or later reads pick up the wrong values.
     */
    public AuthenticateResponse(Parcel bundle) {
        // Each set was written as its size followed by a string array, so the size is read first
        // to allocate an array of matching length.
        String[] dFeatures = new String[bundle.readInt()];
        bundle.readStringArray(dFeatures);
        disabledFeatures.clear();
        Collections.addAll(disabledFeatures, dFeatures);

        String [] eFeatures = new String[bundle.readInt()];
        bundle.readStringArray(eFeatures);
        enabledFeatures.clear();
        Collections.addAll(enabledFeatures, eFeatures);

        accountId = bundle.readString();
        homeUrl = bundle.readString();
        name = bundle.readString();
        legalName = bundle.readString();
        showTerms = bundle.readString();

        // The SessionTicket class loader is passed so its own Parcelable creator can be found.
        ticket = bundle.readParcelable(SessionTicket.class.getClassLoader());


        ticketTimeout = bundle.readLong();
        deviceTimeout = bundle.readLong();
        available2011Features = bundle.readLong();
        available2012Features = bundle.readLong();
        available2013Features = bundle.readLong();
        available2014Features = bundle.readLong();
        available2015Features = bundle.readLong();
        available2016Features = bundle.readLong();
        available2017Features = bundle.readLong();
        available2018Features = bundle.readLong();
        available2019Features = bundle.readLong();
        available2020Features = bundle.readLong();
        available2021Features = bundle.readLong();
        available2022Features = bundle.readLong();
        available2023Features = bundle.readLong();
        available2024Features = bundle.readLong();
        // A null name means no encryption method was stored; otherwise valueOf restores the
        // constant and throws if the name matches none.
        String encryptionName = bundle.readString();
        this.setEncryptionMethod(encryptionName == null ? null : TicketEncryptionMethod.valueOf(encryptionName));

        // Length 14 must match the array writeToParcel writes, because Parcel.readBooleanArray
        // throws when the lengths differ.
        boolean[] boolValues = new boolean[14];
        bundle.readBooleanArray(boolValues);

        // Indexes 0 to 13 follow the element order of the boolean array in writeToParcel; indexes
        // 12 and 13 are read further down.
        isPatient = boolValues[0];
        isReadOnlyServer = boolValues[1];
        isAdmitted = boolValues[2];
        allowRxRefill = boolValues[3];
        showNonProductionWarning = boolValues[4];
        isInED = boolValues[5];
        finlandEnv = boolValues[6];
        careCompanionEnrolled = boolValues[7];
        canRedirectToPasswordReset = boolValues[8];
        maxPasswordResetTriesReached = boolValues[9];
        usingBluetoothBeacons = boolValues[10];
        launchedForUserContext = boolValues[11];
        displayName = bundle.readString();
        brandingConfigUrl = bundle.readString();
        bannerLogoFileName = bundle.readString();

        // Appends into the existing list, so the lists start empty from their field initializers.
        bundle.readStringList(allowedServiceAreas);
        nowContextId = bundle.readString();

        bundle.readStringList(allowedHosts);
        colorIndex = bundle.readInt();
        restrictedToProxySubject = boolValues[12];

        samlToken = bundle.readString();

        requiresCopyrightLink = boolValues[13];
        bundle.readStringList(allowedLocales);
        defaultLocale = bundle.readString();
        serverPrimaryLocale = bundle.readString();
    }

    /**
     * Copies the login model's user, server and login data into flat fields; feature sets are
     * merged into the string sets and per-year flags folded into masks.
     */
    public AuthenticateResponse(com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse authenticateResponse) {
        // The login model keeps the user's, the server's and the login's answers apart.
        MyChartUser user = authenticateResponse.getUserData();
        ServerConfigData server = authenticateResponse.getServerData();
        LoginConfigData login = authenticateResponse.getLoginData();
        // Feature information may be absent; then both sets stay empty and allowRxRefill keeps its
        // default false.
        if(user.getFeatureInformation() != null) {
            if(user.getFeatureInformation().getDisabledFeatures() != null) {
                disabledFeatures.addAll(user.getFeatureInformation().getDisabledFeatures());
            }
            if(user.getFeatureInformation().getEnabledFeatures() != null){
                enabledFeatures.addAll(user.getFeatureInformation().getEnabledFeatures());
            }
        }
        this.accountId = user.accountId;
        this.homeUrl = user.getHomeUrl();
        this.name = user.getName();
        this.legalName = user.getLegalName();
        // Stored as the enum constant's name, so the server data must supply a non-null value
        // here.
        this.showTerms = server.getShowTerms().name();

        this.ticket = user.getTicket();
        this.ticketTimeout = server.getTicketTimeout();
        this.deviceTimeout = server.getDeviceTimeout();
        this.isPatient = user.isPatient();
        this.isReadOnlyServer = server.getReadOnlyServer();
        // The admitted and emergency department flags stay private to the login model, so they
        // keep their defaults here.
        if(user.getFeatureInformation() != null) {
            this.allowRxRefill = user.getFeatureInformation().isAllowRxRefill();
        }
        this.showNonProductionWarning = server.getShowNonProductionWarning();

        // Each year's flag set must be non-null; featureMask turns an empty set into 0.
        available2011Features = featureMask(user.getAvailable2011Features());
        available2012Features = featureMask(user.getAvailable2012Features());
        available2013Features = featureMask(user.getAvailable2013Features());
        available2014Features = featureMask(user.getAvailable2014Features());
        available2015Features = featureMask(user.getAvailable2015Features());
        available2016Features = featureMask(user.getAvailable2016Features());
        available2017Features = featureMask(user.getAvailable2017Features());
        available2018Features = featureMask(user.getAvailable2018Features());
        available2019Features = featureMask(user.getAvailable2019Features());
        available2020Features = featureMask(user.getAvailable2020Features());
        available2021Features = featureMask(user.getAvailable2021Features());
        available2022Features = featureMask(user.getAvailable2022Features());
        available2023Features = featureMask(user.getAvailable2023Features());
        available2024Features = featureMask(user.getAvailable2024Features());

        photoNeedsReload = false;
        // Taken from the ticket itself, so a login without a ticket leaves the method null.
        encryptionMethod = user.getTicket() == null ? null : user.getTicket().getEncryptionMethod();

        // Converted through the numeric value; a value that matches no constant becomes Unknown.
        twoFactorStatus = TwoFactorAuthenticationStatus.getEnum(login.getTwoFactorStatus().getValue());
        twoFactorAllowedDestinations = login.getTwoFactorAllowedDestinations();
        allowTrustedDevices = login.getAllowTrustedDevices();
        maskedEmail = login.getMaskedEmail();
        maskedPhone = login.getMaskedPhone();
        displayName = user.getNickname();
        this.finlandEnv = server.isFinlandEnv();
        // addAll requires non-null lists here, unlike allowedLocales below, which is checked
        // first.
        allowedServiceAreas.addAll(user.getAllowedServiceAreas());
        allowedHosts.addAll(server.getAllowedHosts());
        ssoUsername = user.getSsoUsernameForCache();
        careCompanionEnrolled = user.isCareCompanionEnrolled();
        this.brandingConfigUrl = user.getMyChartBrandingConfigurationUrl();
        this.cachedPhoto = user.getPhoto();
        this.photoBlobResourceTicket = user.getPhotoBlobResourceTicket();
        this.colorIndex = user.getColorIndex();
        this.canRedirectToPasswordReset = login.getCanRedirectToPasswordReset();
        this.maxPasswordResetTriesReached = login.getMaxPasswordResetTriesReached();
        this.usingBluetoothBeacons = server.isUsingBluetoothBeacons();
        this.authUsername = user.getUsername();
        this.restrictedToProxySubject = user.isRestrictedToProxySubjectAccess();
        this.samlToken = login.getSamlToken();
        this.requiresCopyrightLink = server.getRequiresCopyrightLink();

        if(server.getAllowedLocales() != null){
            allowedLocales.addAll(server.getAllowedLocales());
        }
        this.defaultLocale = server.getDefaultLocale();
        this.serverPrimaryLocale = server.getServerPrimaryLocale();
        this.bannerLogoFileName = user.getBannerLogoFileName();

        //Populate Available contexts for InlineEducation.
        InlineEducationContextProvider.getInlineEducationContextProviderInstance().setAvailableContexts(new ArrayList<>(server.getEducationContentSourceFlags()));
        // This assignment changes shared state: the shared inline education provider gets the
        // server's content source flags each time this constructor runs.
        this.launchedForUserContext = user.isLaunchedForTheUserContext();
    }

    /**
     * The long bit mask of a set of server feature flags.
     */
    private static long featureMask(Set<? extends IFeatureBit> features) {
        // ORs every flag's value into one long; for example flags with values 1, 4 and 16 give 1 |
        // 4 | 16 = 21, and an empty set gives 0.
        long mask = 0;
        for (IFeatureBit feature : features) {
            mask |= feature.getValue();
        }
        return mask;
    }


    /**
     * Gets the user's profile photo, decoding and caching it from its base64 form when needed
     */
    private Bitmap getPhotoBitmap() {
        // A photo already decoded or set by updatePhoto wins over the base64 text.
        if (cachedPhoto != null) {
            return cachedPhoto;
        } else if (!TextUtil.isEmpty(photoBase64)) {
            // Flag 0 is Base64.DEFAULT; if BitmapFactory cannot decode the bytes it returns null,
            // so the cache stays empty and decoding is tried again on the next call.
            byte[] decodedPhoto = Base64.decode(photoBase64, 0);
            cachedPhoto = BitmapFactory.decodeByteArray(decodedPhoto, 0, decodedPhoto.length);
        }

        return cachedPhoto;
    }

    public String getHomeUrl() { return homeUrl; }

    @Nullable
    @Override
    public String getSessionAffinityCookie() {
        return sessionAffinityCookie;
    }

    @Override
    public void setSessionAffinityCookie(@Nullable String sessionAffinityCookie) {
        this.sessionAffinityCookie = sessionAffinityCookie;
    }

    @Override
    public void setIsLoginWithCentral(@NonNull Boolean isLoginWithCentral) {
        this.isLoginWithCentral = isLoginWithCentral;
    }

    /**
     * This login copy holds no encrypted account ID.
     */
    @Override
    public String getEncryptedIdentifier() {
        return "";
    }

    /**
     * This login copy carries no licensed features, so none is reported enabled.
     */
    @Override
    public boolean isLicensedFeatureEnabled(@NonNull String featureName) {
        return false;
    }

    public String getLegalNameOrEmpty() {
        // Maps a missing legal name to an empty string; other getters here return their fields as
        // they are.
        return legalName == null ? "" : legalName;
    }

    public String getMaskedEmail(){
        return maskedEmail;
    }

    public String getMaskedPhone(){
        return maskedPhone;
    }

    public String getBrandingConfigUrl(){
        return this.brandingConfigUrl;
    }

    public String getDisplayLegalName(){
        // Blank legal names fall back to the raw name field, which may still be null.
        if(!StringUtils.isNullOrWhiteSpace(legalName)){
            return legalName;
        }
        else{
            return name;
        }
    }

    public ArrayList getAllowedHosts(){
        return allowedHosts;
    }

    public String getPhotoBase64(){
        return photoBase64;
    }

    public TicketEncryptionMethod getEncryptionMethod(){
        return encryptionMethod;
    }

    public String getServerPrimaryLocale(){
        return serverPrimaryLocale;
    }

    public String getShowTerms() {
        return showTerms;
    }

    public String getSsoUsername(){
        return ssoUsername;
    }

    public SessionTicket getTicket() {
        return ticket;
    }

    public long getTicketTimeout() { return ticketTimeout; }

    public String getTwoFactorAllowedDestinations(){
        return twoFactorAllowedDestinations;
    }

    /**
     * Returns the same flag that writeToParcel stores at index 3 of the boolean array.
     */
    public boolean isAllowRxRefill2(){
        return allowRxRefill;
    }

    public boolean isCareCompanionEnrolled(){
        return careCompanionEnrolled;
    }

    public boolean isFinlandEnv(){
        return finlandEnv;
    }

    public boolean isPhotoNeedsReload() {
        return photoNeedsReload;
    }

    public boolean isLaunchedForUserContext() {
        return launchedForUserContext;
    }

    /**
     * Indicates if the user is a patient.  This may be false if a
     * non-patient user (like a proxy) is logged in to MyChart.
     */
    public boolean isPatient() { return isPatient; }

    public boolean isReadOnlyServer() { return isReadOnlyServer; }

    public boolean isUsingBluetoothBeacons(){
        return usingBluetoothBeacons;
    }

    public boolean requiresCopyrightLink(){
        return requiresCopyrightLink;
    }

    public boolean isShowNonProductionWarning() {
        return showNonProductionWarning;
    }

    @Override
    public IWPPatient asPatient() {
        // Null for non-patient users; for patients the session's first patient must also implement
        // IWPPatient for the cast to succeed.
        return (IWPPatient) getPatient();
    }

    @Override
    public IWPUser asUser() {
        return this;
    }

    public boolean isAllowTrustedDevices(){
        return allowTrustedDevices;
    }

    public ArrayList getAllowedLocales(){
        return allowedLocales;
    }
    public ArrayList getAllowedServiceAreas(){
        return allowedServiceAreas;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public String getAuthUsername(){
        return authUsername;
    }

    public long getAvailable2011Features() {
        return available2011Features;
    }

    public long getAvailable2012Features() {
        return available2012Features;
    }

    public long getAvailable2013Features() {
        return available2013Features;
    }

    public long getAvailable2014Features() {
        return available2014Features;
    }

    public long getAvailable2015Features() {
        return available2015Features;
    }

    public long getAvailable2016Features() {
        return available2016Features;
    }

    public long getAvailable2017Features() {
        return available2017Features;
    }

    public long getAvailable2018Features() {
        return available2018Features;
    }

    public long getAvailable2019Features() {
        return available2019Features;
    }

    public long getAvailable2020Features() {
        return available2020Features;
    }

    public long getAvailable2021Features() {
        return available2021Features;
    }

    public long getAvailable2022Features() {
        return available2022Features;
    }

    public long getAvailable2023Features() {
        return available2023Features;
    }

    public long getAvailable2024Features() {
        return available2024Features;
    }

    @Override
    public String getAccountId() {
        // Never returns null; a missing account ID becomes an empty string, which getIdentifier
        // and the color fallback then use.
        return accountId == null ? "" : accountId;
    }

    public String getAppID() {
        return MyChartManager.getAppId();
    }

    @Override
    public int getColor(Context context) {
        // The color comes from the first of three sources: the patient record, then the current
        // session's color provider, then a color derived from the account ID string.
        IPEPerson currentUserPatient = getPatient();
        if(currentUserPatient != null){
            return currentUserPatient.getColor(context);
        } else if(SessionUtil.getCurrentSession() != null) {
            int color = SessionUtil.getCurrentSession().getColorProvider().getColorForIndex(context, colorIndex);
            // A provider result of 0 for the stored index means no color was found, so the
            // provider picks one for this user instead.
            if(color == 0) {
                color = SessionUtil.getCurrentSession().getColorProvider().getColorForUser(context, this);
            }
            return color;
        } else {
            return ViewUtil.getColorForKey(context, getAccountId());
        }
    }

    @Override
    public String getCommandLocaleString() {
        return LocaleUtil.getCommandLocale().getCommandCode();
    }

    @Override
    public String getDeviceID() {
        return ThisDevice.getOrCreateDeviceId();
    }

    @Override
    public String getFullname() {
        IPEPerson currentUserPatient = getPatient();
        // Non-patients use the name, then the legal name, ending with an empty string when both
        // are blank.
        if(currentUserPatient != null){
            return currentUserPatient.getFullname();
        } else {
            if(!StringUtils.isNullOrWhiteSpace(getName())){
                return getName();
            }
            return getLegalNameOrEmpty();
        }
    }

    @Override
    public String getIdentifier() {
        return getAccountId();
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getNowContextId() {
        return nowContextId;
    }
    @Override
    public IPEPatient getPatient() {
        // Only patient users map to a patient record, always the session's first one at index 0.
        if (isPatient()) {
            return SessionUtil.getPatientAtIndex(0);
        }
        return null;
    }

    @Override
    public int getTextColor(Context context) {
        // Same three-step order as getColor; the final fallback darkens the account-keyed color so
        // text is drawn in a darker shade of the background color.
        IPEPerson currentUserPatient = getPatient();
        if(currentUserPatient != null){
            return currentUserPatient.getTextColor(context);
        } else if (SessionUtil.getCurrentSession() != null) {
            int color = SessionUtil.getCurrentSession().getColorProvider().getTextColorForIndex(context, colorIndex);
            if (color == 0) {
                color = SessionUtil.getCurrentSession().getColorProvider().getTextColorForUser(context, this);
            }
            return color;
        } else {
            return MyChartBrandingConfiguration.darkenColor(ViewUtil.getColorForKey(context, getAccountId()));
        }
    }

    @Override
    public String getToken(TokenType type) {
        // Only the legacy ticket type is served, from the session token provider; every other type
        // yields null.
        if(type == TokenType.MyChartLegacyTicket) {
            return SessionTokenProvider.getToken();
        }
        return null;
    }

    @Override
    public String getUsername() {
        return authUsername;
    }

    @Override
    public String getWebServiceUrl(UrlType type) {
        // Only the Interconnect URL type is answered; every other type yields null.
        if(type == UrlType.Interconnect) {
            return MyChartManager.getUrlForWebServices();
        }
        return null;
    }

    @Override
    public boolean hasSecurityPoint(String securityPoint) {
        // Lookup is upper-cased with the US locale so casing differences are ignored, which only
        // works if the stored names are upper-case; a null argument throws.
        return getEnabledFeatures2().contains(securityPoint.toUpperCase(Locale.US));
    }

    public boolean isAdmitted() {
        return isAdmitted;
    }

    public boolean isInED() {
        return isInED;
    }

    @Override
    public boolean isProxySubject() {
        return false;
    }

    @Override
    public boolean isRestrictedToProxySubjectAccess() {
        return restrictedToProxySubject;
    }

    @Override
    public boolean isTimeout() {
        // Reads the app-wide idle timer, so the answer is the same for every user object.
        return IdleTimer.isTimedOut();
    }

    @Override
    public void setToken(String newToken, TokenType tokenType) {
        // Blank tokens and non-legacy token types are ignored, and nothing happens when the
        // session has no ticket.
        if(!StringUtils.isNullOrWhiteSpace(newToken)) {
            if (tokenType == TokenType.MyChartLegacyTicket) {
                SessionTicket ticket = SessionUtil.getSessionTicket();
                if(ticket != null) {
                    ticket.updateTicket(newToken);
                    // A refreshed ticket restarts the session timer at its default length.
                    SessionTimer.rescheduleDefault();
                }
            }
        }
    }

    public String getBannerLogoFileName() {
        return bannerLogoFileName;
    }

    public int getColorIndex(){
        return colorIndex;
    }

    @Override
    public void updateColorIndex(int colorIndex) {
        // Changes only the index used by getColor and getTextColor when no patient record is
        // found.
        this.colorIndex = colorIndex;
    }

    @Override
    public void updateNickname(String nickname) {
        this.displayName = nickname;
    }

    @Override
    public void updatePhoto(Bitmap bitmap) {
        // A null bitmap clears both photo sources so getPhotoBitmap cannot rebuild the old image
        // from base64.
        this.cachedPhoto = bitmap;
        if(cachedPhoto == null) {
            photoBase64 = "";
        }
        // Dropping the blob ticket stops later loads from fetching the server photo again; the
        // loader's cache for this person is then invalidated so the new photo is shown.
        photoBlobResourceTicket = null;
        ImageLoader.invalidateCache(new PersonPhotoDataSource(this, null, null));
    }

    public CommunityUtil.CommunityConsentStatus getCommunityConsentStatus() {
        return communityConsentStatus;
    }

    public String getDefaultLocale(){
        return this.defaultLocale;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Sizes come before each array so the reader can allocate arrays of the right length.
        // Fields not written here (photo, two-factor data, masked contact details, usernames,
        // cookie, login status and others) come back at their defaults in a rebuilt instance.
        dest.writeInt(disabledFeatures.size());
        dest.writeStringArray((String[])disabledFeatures.toArray(new String[disabledFeatures.size()]));
        dest.writeInt(enabledFeatures.size());
        dest.writeStringArray((String[])enabledFeatures.toArray(new String[enabledFeatures.size()]));
        dest.writeString(accountId);
        dest.writeString(homeUrl);
        dest.writeString(name);
        dest.writeString(legalName);
        dest.writeString(showTerms);
        dest.writeParcelable(ticket, flags);
        dest.writeLong(ticketTimeout);
        dest.writeLong(deviceTimeout);

        dest.writeLong(available2011Features);
        dest.writeLong(available2012Features);
        dest.writeLong(available2013Features);
        dest.writeLong(available2014Features);
        dest.writeLong(available2015Features);
        dest.writeLong(available2016Features);
        dest.writeLong(available2017Features);
        dest.writeLong(available2018Features);
        dest.writeLong(available2019Features);
        dest.writeLong(available2020Features);
        dest.writeLong(available2021Features);
        dest.writeLong(available2022Features);
        dest.writeLong(available2023Features);
        dest.writeLong(available2024Features);

        // Stored as the enum constant's name so the reader can restore it with valueOf; a missing
        // encryption method is written as null.
        dest.writeString(getEncryptionMethod() == null ? null : getEncryptionMethod().toString());

        // Element order is the reader's index order; indexes 12 and 13 are
        // restrictedToProxySubject and requiresCopyrightLink.
        dest.writeBooleanArray(new boolean[] { isPatient, isReadOnlyServer, isAdmitted, allowRxRefill, showNonProductionWarning, isInED, finlandEnv, careCompanionEnrolled ,
            canRedirectToPasswordReset, maxPasswordResetTriesReached, usingBluetoothBeacons, launchedForUserContext, restrictedToProxySubject, requiresCopyrightLink});

        dest.writeString(this.displayName);
        dest.writeString(this.brandingConfigUrl);
        dest.writeString(this.bannerLogoFileName);

        dest.writeStringList(this.allowedServiceAreas);
        dest.writeString(nowContextId);

        dest.writeStringList(this.allowedHosts);
        dest.writeInt(this.colorIndex);

        dest.writeString(this.samlToken);

        dest.writeStringList(this.allowedLocales);
        dest.writeString(defaultLocale);
        dest.writeString(serverPrimaryLocale);
    }

    public long getDeviceTimeout() {
        return this.deviceTimeout;
    }


    /**
     * Numeric two-factor states from the login data, matched to constants by value in getEnum.
     */
    public enum TwoFactorAuthenticationStatus {
        Unknown(0),
        CodeSent(1),
        NotRequired(2),
        NoDestinations(3),
        InvalidDestination(4),
        Disabled(5),
        MustChooseDestination(6),
        CouldNotObtainLock(7),
        EnrollmentRequired(8);

        private final int _value;
        TwoFactorAuthenticationStatus(int value) {
            this._value = value;
        }
        /**
         * Linear scan by numeric value; for example 6 gives MustChooseDestination, and any value
         * with no constant, such as 42, gives Unknown.
         */
        public static TwoFactorAuthenticationStatus getEnum(int value) {
            for (TwoFactorAuthenticationStatus enumValue : TwoFactorAuthenticationStatus.values()) {
                if (enumValue.getValue() == value)
                    return enumValue;
            }
            return Unknown;
        }
        public int getValue(){
            return this._value;
        }
    }


    /**
     * Returns the live set, so changes made by callers show up in hasSecurityPoint and in the next
     * parcel write.
     */
    public Set getDisabledFeatures2() {
        return disabledFeatures;
    }

    public Set getEnabledFeatures2() {
        return enabledFeatures;
    }

    /**
     * Each constant is a single power of two, so a mask can hold several flags; (mask &
     * constant.getValue()) != 0 tests one, for example mask 20 holds GetMedications (4) and
     * Insurance (16).
     */
    public enum Available2014Features {
        CustomFeatures(1),
        PatientEnteredFlowsheets(2),
        GetMedications(4),
        AutoWaitList(8),
        Insurance(16),
        GoogleFitMultiRow(32);

        final long _value;
        Available2014Features(long value) {
            this._value = value;
        }
        public long getValue(){
            return this._value;
        }
    }

    public enum Available2015Features {
        MobileOptimizedWeb(1),
        CheckMessageReply(2),
        NonPatientBilling(4);

        final long _value;
        Available2015Features(long value) {
            this._value = value;
        }
        public long getValue(){
            return this._value;
        }
    }

    /**
     * Values skip 64 and 128, so those bits have no constant in this list.
     */
    public enum Available2016Features {
        PUSH_NOTIFICATIONS(1),
        CLINICAL_INFO(2),
        PREFERENCES_EDIT(4),
        ALERTS(8),
        SPLIT_MESSAGES(16),
        TEST_RESULTS_LIST(32),
        PROVIDER_PHOTOS(256),
        GET_PREFERENCES(512),
        PATIENT_FRIENDLY_NAME(1024);

        final long _value;
        Available2016Features(long value) {
            this._value = value;
        }
        public long getValue(){
            return this._value;
        }
    }

    /**
     * Starts at 2 and skips 1024; the gaps leave those bits without a constant here.
     */
    public enum Available2017Features {
        MESSAGE_VIEWERS(2),
        GEOLOCATION_SIGNIN(4),
        VISIT_GUIDE(8),
        APPOINTMENT_FDI_LINKS(16),
        H2G_ENABLED(32),
        PASSWORD_SERVICES(64),
        EXTERNALBILLINGPAGE(128),
        CARETEAM_SCHEDULING(256),
        PATIENT_ESTIMATES(512),
        MARK_HMTOPIC_COMPLETE(2048),
        MED_LEVEL_COMMENTS(4096),
        MYC3_PERSONALIZATION(8192),
        TODO(16384),
        EVISIT(32768),
        CAMPAIGNS(65536),
        SHARE_EVERYWHERE(131072),
        GOOGLE_FIT(262144),
        TICKET_SCHEDULING(524288);

        final long _value;
        Available2017Features(long value) {
            this._value = value;
        }
        public long getValue(){
            return this._value;
        }
    }

    public enum Available2018Features {
        LOGOUT(1),
        SENT_MESSAGES(2),
        MO_BILLING(4),
        COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS(8),
        MYC3_NOTIFICATION_SETTINGS(16),
        ON_MY_WAY(32),
        MO_SYMPTOMCHECKER(64),
        RECENT_ENCOUNTER_ALERT(128),
        MO_LETTERS(256),
        WEB_ONLY_ALERT_JUMP(512),
        TREATMENT_TEAM(1024),
        EDUCATION(4096),
        HAPPENING_SOON(16384),
        NEW_EMAIL_VALIDATE_API(32768),
        PHARMACY_FILTERING(65536),
        ENCOUNTER_PROBLEM_LIST(131072),
        NPP_MOBILE_OPTIMIZED_JUMP(262144),
        ENCOUNTERSPECIFIC_MEDICATIONS(524288),
        ENABLE_SECONDARY_LOGIN_WITHOUT_PASSWORD(1048576),
        XORG_TELEHEALTH(2097152),
        MO_HAPPYTOGETHER(4194304),
        MO_PREMIUM_BILLING(8388608),
        MO_DIRECT_URL(16777216),
        MYCVC_TIMEZONE_CUSTOMIZATION(33554432);

        final long _value;
        Available2018Features(long value) {
            this._value = value;
        }
        public long getValue(){
            return this._value;
        }
    }

    /**
     * Skips 32768 between H2GPPR2D2 and UPCOMING_ED_VISITS, so that bit has no constant here.
     */
    public enum Available2019Features {
        SCREENINGS(1),
        HomePage(2),
        TwoFactorOptIn(4),
        MO_MY_DOCUMENTS(8),
        MO_MEDICATIONS(16),
        HMScheduling(32),
        CUSTOMER_SERVICE_MESSAGES(64),
        PANEL_APPOINTMENTS(128),
        Patient_Created_Task(256),
        PushNotificationDeepLink(512),
        TODO_PROGRESS(1024),
        NewCommunityConnectionAlert(2048),
        H2GActions(4096),
        MYC3_TASK_TYPE_NOTIFICATIONS(8192),
        H2GPPR2D2(16384),
        UPCOMING_ED_VISITS(65536),
        TREATMENT_TEAM(131072),
        GENERIC_MO_JUMP(262144),
        PAST_ADMISSIONS(524288),
        H2GAffiliateBranding(1048576),
        H2GPP_ASYN_LOADING(2097152),
        UseHomePage(4194304);

        final long _value;
        Available2019Features(long value) {
            this._value = value;
        }
        public long getValue(){
            return this._value;
        }
    }

    /**
     * Values skip 64 and 256; declared with single-line constructor and getter like the later
     * years.
     */
    public enum Available2020Features {
        MO_MESSAGES(1),
        MO_SHORTCUT_PERSONALIZATION(2),
        EXPLORE_MORE_AUDITING(4),
        COVID_STATUS(8),
        MO_CONTACT_VERIFICATION(16),
        MO_TO_DO_CHANGE_DETAILS(32),
        BRANDING_PATHS_LOOKUP(128),
        TO_DO_PERSISTENT_QUESTIONNAIRES(512);

        final long _value;
        Available2020Features(long value) { this._value = value; }
        public long getValue() { return this._value;}
    }

    public enum Available2021Features {
        TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS(1),
        UPCOMING_ORDERS(8),
        HP_REMOVE_FUN_ICONS(16),
        HOW_TO_VIDEOS(32),
        MO_PERSONAL_INFORMATION(64),
        MO_TO_DO(256),
        MO_IMMUNIZATIONS(512),
        MO_EDUCATION(1024),
        COVID_PDF(2048),
        PRELOGIN_COVID(4096),
        EMMI_EDUCATION(8192),
        COVID_REGISTRY_QUERY(32768),
        HOME_PAGE_MENU_AUDIT(65536),
        APPLE_WATCH_SNOWFLAKE(131072),
        COVID_VACCINE_RECONCILIATION(262144),
        COVID_TEST_RESULTS(1048576),
        COVID_CREDENTIALS_HOW_TO_VIDEO(4194304),
        COVID_STATUS_ALWAYS_ON(8388608);

        final long _value;
        Available2021Features(long value) { this._value = value; }
        public long getValue() { return this._value; }
    }

    public enum Available2022Features {
        MO_TEST_RESULTS(1),
        H2GPP_WORKFLOW_UPDATE(2),
        ENCOUNTER_SUMMARY_PDF_DOWNLOAD(4),
        MO_EDUCATION_IP(8),
        APPOINTMENT_REQUESTS(16),
        H2G_COVID_VACCINE_SYNC(32),
        MSG_TYPE_SPECIFIC_SUBTOPICS(64),
        MO_COMMUNICATION_PREFERENCES(256),
        NEW_BDSD_QNR_SECURITY(512),
        ACCOUNT_DEACTIVATION(2048),
        FEATURE_LIBRARY(4096),
        ARRIVAL_EVENT_AUDIT(8192),
        FEATURE_USAGE_LOGGING(16384),
        MO_APPOINTMENT_ARRIVAL(32768),
        MO_PROVIDER_DETAILS(65536),
        TWO_FACTOR_INFO_FOR_LOGIN(262144),
        SELF_REPORTED_CLINICAL_UPDATES(524288);

        final long _value;
        Available2022Features(long value) { this._value = value; }
        public long getValue() { return this._value; }
    }

    /**
     * Only five sparse bits are listed, from 16 up to 65536.
     */
    public enum Available2023Features {
        MO_APPOINTMENT_TICKET_DECLINE(16),
        BDSD_MO_TEST_RESULTS(64),
        PERSONAL_NOTES(256),
        MO_PROVIDER_FINDER(512),
        NPP_FDI_LINK(65536);

        final long _value;
        Available2023Features(long value) { this._value = value; }
        public long getValue() { return this._value; }
    }

    /**
     * Three bits: 32, 64 and 256; for example a mask of 96 holds PAST_VISIT_DETAILS and
     * MO_PAPERLESS_SETTINGS.
     */
    public enum Available2024Features {
        PAST_VISIT_DETAILS(32),
        MO_PAPERLESS_SETTINGS(64),
        EXPANDED_HOMEPAGE_SHORTCUTS(256);

        final long _value;
        Available2024Features(long value) { this._value = value; }
        public long getValue() { return this._value; }
    }
}
