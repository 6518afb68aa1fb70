/*
 * Holds a card that pairs an existing appointment with an offered one, and sends the user's
 * response to the offer. respondToOffer marks the item in flight, then sends the offer uri through
 * an IFastPassDataProvider, by default the ItemFeedWebServices patient service. Results come back
 * through an IFeedCellPostResponseListener that is held only weakly. On completion,
 * handleSuccessfulPostRequest records the response status and, depending on the outcome and
 * request type, copies the server's fresh copy of the item onto this one by reflection. On error,
 * the header and details are replaced with localized error strings and the listener's failure
 * callback runs.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import android.content.Context;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.StackedDateView;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.ItemFeedWebServices;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.RespondToOfferResponse;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.RespondToOfferResponse.ResponseStatus;
import com.google.gson.annotations.SerializedName;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FastPassFeedItem extends FeedItem {

    /**
     * Separates the network call from the item so a caller can supply its own transport, and
     * respondToOffer falls back to DefaultFastPassDataProvider when none is passed.
     */
    public interface IFastPassDataProvider {
        void respondToOffer(
                PatientContext context,
                String uri,
                OnWebServiceCompleteListener<RespondToOfferResponse> listener,
                OnWebServiceErrorListener errorListener);
    }

    /**
     * Callbacks to the feed cell. respondToOffer holds the implementer only through a
     * WeakReference, so a listener that has been garbage-collected gets no callback.
     */
    public interface IFeedCellPostResponseListener {
        void handlePostFailure(AbstractFeedItem requestObject);
        void handlePostResponse(Object responseObject, AbstractFeedItem requestObject);
    }

    /**
     * Request kinds reported by RespondToOfferResponse.getRequestType; getEnumForValue maps any
     * number other than 0, 1 or 2 to UNKNOWN.
     */
    public enum RequestType {
        UNKNOWN(0),
        ACCEPT(1),
        DECLINE(2);

        private final int _value;

        RequestType(int value) {
            _value = value;
        }

        public static RequestType getEnumForValue(int value) {
            for (RequestType status : RequestType.values()) {
                if (status._value == value) {
                    return status;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Mirrors the service's numeric "Status" key. Because _offerStatus is a plain int that
     * defaults to 0, an item whose JSON omits Status reads as ACTIVE, and any value outside -1 to
     * 5 reads as UNKNOWN.
     */
    public enum OfferStatus {
        UNKNOWN(-1),
        ACTIVE(0),
        ACCEPTED(1),
        DECLINED(2),
        EXPIRED(3),
        UNAVAILABLE(4),
        DELETED(5);

        private final int _value;

        OfferStatus(int value) {
            _value = value;
        }

        public static int getValue(OfferStatus status) {
            return status._value;
        }

        public static OfferStatus getEnumForValue(int value) {
            for (OfferStatus status : OfferStatus.values()) {
                if (status._value == value) {
                    return status;
                }
            }
            return UNKNOWN;
        }
    }

    public static class DefaultFastPassDataProvider implements IFastPassDataProvider {

        /**
         * The private constructor means only code inside FastPassFeedItem can create this default
         * provider.
         */
        private DefaultFastPassDataProvider() {}

        @Override
        public void respondToOffer(PatientContext context,
                                   String uri,
                                   OnWebServiceCompleteListener<RespondToOfferResponse> listener,
                                   OnWebServiceErrorListener errorListener) {
            String uriInUrlFormat = "";
            // Strips the 11-character scheme prefix and passes the rest of the uri to
            // createPatientService.
            if (uri.startsWith("epichttp://")) {
                uriInUrlFormat = uri.substring(11);
            }
            ItemFeedWebServices.getInstance().createPatientService(context, uriInUrlFormat)
                    .setCompleteListener(listener)
                    .setErrorListener(errorListener)
                    .run();
        }
    }

    // Fields returned to us from mobile service
    @SerializedName("ExistingAppointment") private VisitDisplayDetails _existingAppointment;
    @SerializedName("OfferedAppointment") private VisitDisplayDetails _offeredAppointment;
    @SerializedName("ExistingAppointmentCsn") private String _existingAppointmentCsn;
    @SerializedName("HeaderDisplayText") private String _headerDisplayText;
    @SerializedName("DetailsDisplayText") private String _detailsDisplayText;
    @SerializedName("NewHeaderDisplayText") private String _newHeaderDisplayText;
    @SerializedName("ExistingHeaderDisplayText") private String _existingHeaderDisplayText;
    @SerializedName("NewAccessibleText") private String _newAccessibleText;
    @SerializedName("ExistingAccessibleText") private String _existingAccessibleText;
    /**
     * Kept as the raw int from JSON and converted by getOfferStatus, while
     * handleSuccessfulPostRequest compares it directly against OfferStatus.getValue(ACTIVE).
     */
    @SerializedName("Status") private int _offerStatus;

    // Fields set internally by the app
    private ResponseStatus _postResponseStatus = ResponseStatus.UNKNOWN;
    private boolean _postRequestInFlight = false;
    /**
     * shouldForceYear sets this cache flag, and it is only ever set to true in this class.
     */
    private boolean _shouldForceYear;

    //Posting calls and references to internal feed cell view
    public void respondToOffer(Context context,
                               IPEPerson userSelectedPerson,
                               String uri,
                               IFeedCellPostResponseListener feedItemListener) {
        // Passes a null provider, so the default web service is used.
        respondToOffer(context, userSelectedPerson, uri, feedItemListener, null);
    }

    public void respondToOffer(Context context,
                               IPEPerson userSelectedPerson,
                               String uri,
                               IFeedCellPostResponseListener feedItemListener,
                               @Nullable IFastPassDataProvider dataProvider) {
        // Only a patient can respond: any other person makes this call do nothing, with no request
        // and no listener callback. The PatientContext is built from the current context's
        // organization, its first user and the chosen patient.
        if(userSelectedPerson instanceof IPEPatient){
            respondToOffer(context,
                    ContextProvider.get().getContext(
                            ContextProvider.get().getContext().getOrganization(),
                            (IPEUser) ContextProvider.get().getContext().getUsers().get(0),
                            (IPEPatient)userSelectedPerson),
                    uri,
                    feedItemListener,
                    dataProvider);
        }
    }

    public void respondToOffer(Context context,
                               PatientContext patientContext,
                               String uri,
                               IFeedCellPostResponseListener feedItemListener,
                               @Nullable IFastPassDataProvider dataProvider) {
        final Context ctx = context;
        // Set before the request starts, and both the completion path and the error path clear it
        // again.
        _postRequestInFlight = true;
        if (dataProvider == null ) {
            // A null provider is replaced here, so every request has a transport.
            dataProvider = new DefaultFastPassDataProvider();
        }

        // The weak reference keeps a pending request from holding the cell listener alive. Each
        // callback reads it once and works with whatever it finds, which may be null.
        final WeakReference<FastPassFeedItem.IFeedCellPostResponseListener> listener = new WeakReference<>(feedItemListener);

        dataProvider.respondToOffer(patientContext, uri, new OnWebServiceCompleteListener<RespondToOfferResponse>() {
            @Override
            public void onWebServiceComplete(RespondToOfferResponse response) {
                // listener.get() may return null here, and handleSuccessfulPostRequest accepts a
                // null listener.
                completeRespondToOffer(FastPassFeedItem.this, response, listener.get());
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                // The error path resets state in this order: clear in-flight, call
                // setHidden(false), swap in the error header and details, mark FAILURE. Only then
                // is the listener notified, so it sees the final failure state.
                setPostRequestInFlight(FastPassFeedItem.this, false);
                setHidden(false);

                // Uses the captured Context's resources, with the error title string as the header
                // and the generic server error string as the details.
                setHeaderDisplayText(FastPassFeedItem.this,
                        ctx.getResources().getString(R.string.wp_core_permissions_error_title));
                setDetailsDisplayText(FastPassFeedItem.this,
                        ctx.getResources().getString(R.string.wp_generic_servererror));

                setPostResponseStatus(FastPassFeedItem.this, ResponseStatus.FAILURE);

                IFeedCellPostResponseListener localListener = listener.get();
                if (localListener != null) {
                    localListener.handlePostFailure(FastPassFeedItem.this);
                }
            }
        });
    }

    // Allow access to setters which must be done asynchronously
    public static void setDetailsDisplayText(FastPassFeedItem fastPassFeedItem, String displayText) {
        fastPassFeedItem._detailsDisplayText = displayText;
    }

    public static void setHeaderDisplayText(FastPassFeedItem fastPassFeedItem, String displayText) {
        fastPassFeedItem._headerDisplayText = displayText;
    }

    public static void setPostRequestInFlight(FastPassFeedItem fastPassFeedItem, boolean inFlight) {
        fastPassFeedItem._postRequestInFlight = inFlight;
    }

    public static void setPostResponseStatus(FastPassFeedItem fastPassFeedItem, ResponseStatus responseStatus) {
        fastPassFeedItem._postResponseStatus = responseStatus;
    }

    public static void completeRespondToOffer(FastPassFeedItem fastPassFeedItem, RespondToOfferResponse response, IFeedCellPostResponseListener feedItemListener) {
        // Public static entry used by the completion callback, which forwards to the private
        // handler on the given item.
        fastPassFeedItem.handleSuccessfulPostRequest(response, feedItemListener);
    }

    //Handling post request completion
    private void handleSuccessfulPostRequest(RespondToOfferResponse data, @Nullable IFeedCellPostResponseListener listener) {
        // Clears in-flight and stores the response status first, for every outcome, before
        // deciding whether to copy any data.
        this._postRequestInFlight = false;
        this._postResponseStatus = data.getResponseStatus();

        // The server's fresh copy of this card carried in the response; its fields are the source
        // for the copy below.
        FastPassFeedItem fastPassFeedItem = data.getFastPassFeedItem();
        //We update this feed cell with any new data from the server, unless the call failed while the
        //offer is still active, we successfully declined, or the status is unknown
        if ((data.getResponseStatus() == RespondToOfferResponse.ResponseStatus.FAILURE && fastPassFeedItem._offerStatus == OfferStatus.getValue(OfferStatus.ACTIVE)) ||
            (data.getResponseStatus() == RespondToOfferResponse.ResponseStatus.SUCCESS && data.getRequestType() == RequestType.DECLINE) ||
            data.getResponseStatus() == ResponseStatus.UNKNOWN) {
            //Do nothing because data is in a state appropriate to show cell failure state----
            //either the call failed and we have old information, or we successfully declined and we want to show the declined state only
        }
        else {
            //Else, set data from server onto this object so we have updated, accurate data
            List<Field> classFields = new ArrayList<>();
            // Collects the fields declared directly on this class and on FeedItem; fields of any
            // other ancestor are not included.
            Collections.addAll(classFields, FastPassFeedItem.class.getDeclaredFields());
            Collections.addAll(classFields, FeedItem.class.getDeclaredFields());

            // Only fields carrying @SerializedName are copied. After a successful ACCEPT, every
            // annotated field is copied except the offered appointment, the existing appointment
            // CSN and the new accessible text. After a successful DECLINE, a FAILURE on a
            // still-ACTIVE offer, or an UNKNOWN status, nothing is copied and only the in-flight
            // flag and status change.
            for (Field field : classFields) {
                if (field.isAnnotationPresent(SerializedName.class)) {
                    //Special case for offered appointment---
                    //When accepting, keep the offered appointment we already have
                    boolean shouldClearOfferedAppt = field.getName().equals("_offeredAppointment") && data.getRequestType() == RequestType.ACCEPT;

                    //Don't overwrite over fields we've purposefully set based on data from the call
                    boolean shouldOverwriteExistingAppt = field.getName().equals("_existingAppointmentCsn");
                    boolean shouldOverwriteStatus = field.getName().equals("_postResponseStatus");
                    boolean shouldOverwriteAccessibilityText = field.getName().equals("_newAccessibleText");

                    // Despite their names, each of these flags marks a field to skip, and a field
                    // is copied only when all four are false.
                    if (!shouldClearOfferedAppt && !shouldOverwriteAccessibilityText && !shouldOverwriteExistingAppt && !shouldOverwriteStatus) {
                        try {
                            // setAccessible is needed because the fields are private. set assigns
                            // the server item's reference, so object fields such as the
                            // appointments become shared with that item rather than duplicated.
                            field.setAccessible(true);
                            field.set(this, field.get(fastPassFeedItem));
                        } catch (IllegalAccessException e) {
                            // A failed copy of one field is not rethrown and the loop moves on,
                            // and the stack trace is printed only on internal builds.
                            IApplicationComponentAPI appAPI = (IApplicationComponentAPI) ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                            if (appAPI != null && appAPI.isInternalBuild()) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        // Called for every completed response, including FAILURE and UNKNOWN statuses, with the
        // whole response object and this item.
        if (listener != null) {
            listener.handlePostResponse(data, FastPassFeedItem.this);
        }
    }


    //Returns whether or not feed item should show date stamp with year included
    public boolean shouldForceYear() {
        // Once true, the answer is cached and stays true, even if a later copy replaces the
        // appointments.
        if (this._shouldForceYear) return true;

        // A missing appointment returns false without caching, so a later call can still return
        // true.
        if (this.getOfferedAppointment() == null || this.getExistingAppointment() == null) return false;
        // For example, an offered appointment in one year and an existing one in the next differ
        // in getYear, so the year is forced.
        if (this.getOfferedAppointment().getYear() != this.getExistingAppointment().getYear()) {
            this._shouldForceYear = true;
            return true;
        }
        else if (StackedDateView.isYearApart(this.getOfferedAppointment().getDate(), false) || StackedDateView.isYearApart(this.getExistingAppointment().getDate(), false)) {
            // Failing that, the year is also forced when StackedDateView.isYearApart, called with
            // false, holds for either date.
            this._shouldForceYear = true;
            return true;
        }
        return false;
    }

    public VisitDisplayDetails getExistingAppointment() {
        return _existingAppointment;
    }

    public VisitDisplayDetails getOfferedAppointment() {
        return _offeredAppointment;
    }

    public String getDetailsDisplayText() {
        return _detailsDisplayText;
    }

    public String getHeaderDisplayText() {
        return _headerDisplayText;
    }

    public String getNewHeaderDisplayText() { return _newHeaderDisplayText; }

    public String getExistingHeaderDisplayText() { return _existingHeaderDisplayText; }

    public String getNewAccessibleText() { return _newAccessibleText; }

    public String getExistingAccessibleText() { return _existingAccessibleText; }

    public boolean isPostRequestInFlight() {
        return _postRequestInFlight;
    }

    public ResponseStatus getPostResponseStatus() {
        return _postResponseStatus;
    }

    public String getExistingAppointmentCsn() {
        return _existingAppointmentCsn;
    }

    public OfferStatus getOfferStatus() {
        // Converts on each call, and unmatched numbers give UNKNOWN.
        return OfferStatus.getEnumForValue(_offerStatus);
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_fast_pass;
    }

}
