/*
 * Models one patient a signed-in user can access, as sent by the server and read by Gson,
 * extending MyChartPerson with context, proxy-relationship, admission, IsInED and access-expiry
 * data for the IPEPatient contract. Most fields have setters so later code can update a
 * deserialized patient, while isAdmitted, isInED and tillDateISO are set only by deserialization.
 * The access expiry date is derived from tillDateISO on first request and then cached, so the
 * string must be in place before getAccessExpirationDate is first called.
 */
package com.brivitra.patientengagement.authentication.login.models;

import androidx.compose.runtime.internal.StabilityInferred;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.ErrorUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public class MyChartPatient extends MyChartPerson implements IPEPatient {
    public static final int $stable = 8;
    @SerializedName("NowContextID")
    @Nullable
    private String nowContextId;
    @SerializedName("InternalPatientID")
    @Nullable
    private String internalPatientID;
    @SerializedName("RelationshipID")
    @Nullable
    private String relationshipID;
    @SerializedName("IsSelfProxy")
    private boolean isSelfProxy;
    @SerializedName("IsCareCompanionEnrolled")
    private boolean isCareCompanionEnrolled;
    /**
     * The JSON key LaunchedForThisContext differs from the field name; renaming the field is
     * harmless but the key string must stay as is.
     */
    @SerializedName("LaunchedForThisContext")
    private boolean isContextForRedeemedOauthToken;

    /**
     * Raw status text from the Status key, kept as a string with no parsing or validation here.
     */
    @SerializedName("Status")
    @Nullable
    private String proxyRelationshipStatusString;

    /**
     * Sole input to getAccessExpirationDate; it has no setter, so it changes only through
     * deserialization.
     */
    @SerializedName("TillDateISO")
    @Nullable
    private String tillDateISO;

    @SerializedName("IsAdmitted")
    private boolean isAdmitted;
    @Override
    public boolean isAdmitted() {
        return isAdmitted;
    }

    @SerializedName("IsInED")
    private boolean isInED;

    @Override
    public boolean isInED() {
        return isInED;
    }

    /**
     * Read and written through getNeedsDataFromHomeDeployment and setNeedsDataFromHomeDeployment;
     * false when the key is absent, like the other primitive booleans here.
     */
    @SerializedName("NeedsDataFromHomeDeployment")
    private boolean needsDataFromHomeDeployment;

    @Override
    @Nullable
    public String getNowContextId() {
        return nowContextId;
    }

    /**
     * The only IPEPatient value in this class with a setter, letting callers switch the patient's
     * context after deserialization.
     */
    @Override
    public void setNowContextId(@Nullable String s) {
        nowContextId = s;
    }

    @Nullable()
    public final String getInternalPatientID() {
        return internalPatientID;
    }

    public final void setInternalPatientID(@Nullable String internalPatientID) {
        this.internalPatientID = internalPatientID;
    }

    public final boolean getNeedsDataFromHomeDeployment() {
        return needsDataFromHomeDeployment;
    }
    public final void setNeedsDataFromHomeDeployment(boolean value) {
        this.needsDataFromHomeDeployment = value;
    }

    @Nullable()
    public final String getRelationshipID()
    {
        return  relationshipID;
    }

    public final void setRelationshipID(@Nullable String relationshipID) {
        this.relationshipID = relationshipID;
    }

    public final boolean isSelfProxy() {
        return isSelfProxy;
    }

    public final void setSelfProxy(boolean isSelfProxy) {
        this.isSelfProxy = isSelfProxy;
    }

    public final boolean isCareCompanionEnrolled() {
        return isCareCompanionEnrolled;
    }
    public final void setCareCompanionEnrolled(boolean isCareCompanionEnrolled) {
        this.isCareCompanionEnrolled = isCareCompanionEnrolled;
    }

    public final boolean isContextForRedeemedOauthToken() {
        return isContextForRedeemedOauthToken;
    }
    public final void setContextForRedeemedOauthToken(boolean isContextForRedeemedOauthToken) {
        this.isContextForRedeemedOauthToken = isContextForRedeemedOauthToken;
    }

    @Nullable()
    public final String getProxyRelationshipStatusString() {
        return proxyRelationshipStatusString;
    }

    public final void setProxyRelationshipStatusString(@Nullable String proxyRelationshipStatusString) {
        this.proxyRelationshipStatusString = proxyRelationshipStatusString;
    }

    // Parsed lazily from tillDateISO; transient so Gson skips it.
    @NotNull()
    private final transient Lazy accessExpirationDateDelegate = LazyKt.lazy(() -> {
        // Read when the value is first requested, not at construction; a null string is passed on
        // as an empty string instead.
        String tillDateIso = tillDateISO;
        return DateUtil.getDateFromServerDateFormat(tillDateIso != null ? tillDateIso : "");
    });

    @Override
    @NotNull()
    public List<? extends IPEAlert> getAlerts() {
        ErrorUtil.throwInternalAppNotImplementedError();
        return new ArrayList<>();
    }

    /**
     * Returns the value parsed once by the lazy delegate; later calls reuse it without parsing
     * again.
     */
    @Nullable()
    public final Date getAccessExpirationDate() {
        return (Date)this.accessExpirationDateDelegate.getValue();
    }
}
