/*
 * Builds and sends the telehealth web service requests: initialize a video visit, set its
 * connection status, poll the provider's status, and open the video as a contextual feature. Each
 * request method wraps its callback in an XmlStreamWriter that parses or forwards the reply. It
 * writes an XML body in a service namespace and posts it with the active proxy user's index. Any
 * exception while building or posting goes straight to the callback's onError, and methods that
 * return their CustomAsyncTask then return null, so callers can cancel only what was started.
 */
package epic.mychart.android.library.telemedicine;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.ContextDictionaryItem;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlStreamWriter;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class TelemedicineUtil {

    /**
     * Numeric connection states. getValue gives the number written to a request, and getEnum maps
     * numbers back, for example 2 to Hangup and 7 to Unknown.
     */
    public enum ConnectionStatus {
        Unknown(-1),
        Joined(1),
        Hangup(2),
        WaitRoom(3);

        private final int value;

        /**
         * A non-numeric string such as "abc", or null, makes Integer.valueOf throw
         * NumberFormatException, which yields Unknown.
         */
        public static ConnectionStatus getEnum(String statusString) {
            try {
                int status = Integer.valueOf(statusString);
                return getEnum(status);
            } catch (NumberFormatException ignored) {
                return ConnectionStatus.Unknown;
            }
        }

        /**
         * Unknown's own value of -1 is not matched here; it is simply the default for any unlisted
         * number.
         */
        public static ConnectionStatus getEnum(int status) {
            switch (status) {
                case 1:
                    return Joined;
                case 2:
                    return Hangup;
                case 3:
                    return WaitRoom;
                default:
                    return Unknown;
            }
        }

        ConnectionStatus(final int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public interface InitVideoCallback {
        void onSuccess(@NonNull InitVideoResponse response);

        void onError(ServiceResponse error);
    }

    public static CustomAsyncTask requestInitVideo(@NonNull Appointment appointment,
                                                @NonNull final InitVideoCallback callback) {
        final OrganizationInfo orgInfo = appointment.getOrganizationInfo();
        // The organization id is optional; an appointment without organization info sends no
        // OrgID.
        final String orgId = orgInfo == null ? null : orgInfo.getOrganizationID();
        final boolean isExternal = appointment.isExternal();

        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
            @Override
            public void writeXml(Object data) {
                handleResponse((String) data);
            }

            void handleResponse(String data) {
                InitVideoResponse objResponse = XmlUtils.parseElement(
                        data,
                        "InitializeResponse",
                        InitVideoResponse.class
                );
                // A reply without a parsable InitializeResponse element becomes onError(null), so
                // onError implementations must accept a null error.
                if (objResponse == null) {
                    callback.onError(null);
                } else {
                    callback.onSuccess(objResponse);
                }
            }

            @Override
            public void acceptLogger(ServiceResponse response) {
                // Errors reported through acceptLogger reach onError unchanged.
                callback.onError(response);
            }
        });

        task.setShowErrors(false);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2013_Service);
        try {
            XmlWriter xml = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2013_Service);
            xml.startDocumentUtf8();
            xml.startTag("TelemedicineInitialize");
            xml.writeElement("Dat", appointment.getDat());

            // External visits add IsExternal=true and OrgID, but only when the organization id is
            // known; an internal visit's body carries Dat alone.
            if (isExternal && orgId != null) {
                xml.writeElement("IsExternal", Boolean.toString(true));
                xml.writeElement("OrgID", orgId);
            }
            xml.endTag("TelemedicineInitialize");
            xml.endDocument();

            task.postData(
                    "Telemedicine/Initialize",
                    xml.toString(),
                    ProxyUser.getActiveIndex()
            );
        } catch (Exception exc) {
            callback.onError(new ServiceResponse(exc));
            // The null return tells the caller there is no task to cancel; onError has already
            // run.
            task = null;
        }

        return task;
    }

    public interface HangupCallback {
    }

    public static void sendHangup(@NonNull Appointment appointment,
                                  String videoVisitKey,
                                  @Nullable final HangupCallback callback) {
        // Reports the Hangup state (value 2); both outcomes end in empty handlers, so the caller
        // learns nothing of success or failure.
        setConnectionStatus(appointment, videoVisitKey, ConnectionStatus.Hangup, new ConnectionStatusCallback() {
            @Override
            public void onSuccess(String response) {
                // no-op
            }

            @Override
            public void onError(ServiceResponse error) {
                // no-op
            }
        });
    }

    public interface WaitRoomCallback {
        void onSuccess(String response);

        void onError(ServiceResponse error);
    }

    public static void sendWaitRoomStatus(@NonNull Appointment appointment,
                                          String videoVisitKey,
                                          @Nullable final WaitRoomCallback callback) {
        // Reports the WaitRoom state (value 3) and forwards the outcome to the optional callback,
        // skipping it when null.
        setConnectionStatus(appointment, videoVisitKey, ConnectionStatus.WaitRoom, new ConnectionStatusCallback() {
            @Override
            public void onSuccess(String response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(ServiceResponse error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    public interface ConnectionStatusCallback {
        void onSuccess(String response);

        void onError(ServiceResponse error);
    }

    /**
     * Body of the Telemedicine/SetStreamingStatus request, in the form of the connection status
     * request below: the visit's DAT, its video visit key and the numeric streaming status, with
     * the organization of an external visit. Returns null when the body cannot be written.
     */
    public static String buildStreamingStatusRequest(String dat, String videoVisitKey, String status,
                                                     boolean isExternal, String orgId) {
        try {
            XmlWriter xml = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2013_Service);
            xml.startDocumentUtf8();
            xml.startTag("TelemedicineSetStreamingStatus");
            xml.writeElement("Dat", dat);
            xml.writeElement("VideoVisitKey", videoVisitKey);
            xml.writeElement("StreamingStatus", status);
            if (isExternal && orgId != null) {
                xml.writeElement("IsExternal", Boolean.toString(true));
                xml.writeElement("OrgID", orgId);
            }
            xml.endTag("TelemedicineSetStreamingStatus");
            xml.endDocument();
            return xml.toString();
        } catch (IOException e) {
            return null;
        }
    }

    private static void setConnectionStatus(@NonNull Appointment appointment,
                                            String videoVisitKey,
                                            ConnectionStatus connectionStatus,
                                            @NonNull final ConnectionStatusCallback callback) {

        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
            @Override
            public void writeXml(Object data) {
                handleResponse((String) data);
            }

            void handleResponse(String data) {
                // The reply is not parsed: any non-null text counts as success and is passed
                // through as-is, while a null reply becomes onError(null).
                if (data == null) {
                    callback.onError(null);
                } else {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void acceptLogger(ServiceResponse response) {
                callback.onError(response);
            }
        });

        task.setShowErrors(false);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2013_Service);
        try {
            XmlWriter xml = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2013_Service);
            xml.startDocumentUtf8();
            xml.startTag("TelemedicineSetConnectionStatus");
            xml.writeElement("Dat", appointment.getDat());
            xml.writeElement("VideoVisitKey", videoVisitKey);
            // The enum's number is written as text, so Hangup becomes "2"; OperatingSystem is sent
            // as a fixed "4" with every status update.
            xml.writeElement("ConnectionStatus", connectionStatus.getValue() + "");
            xml.writeElement("OperatingSystem", "4");

            OrganizationInfo orgInfo = appointment.getOrganizationInfo();
            String orgId = orgInfo == null ? null : orgInfo.getOrganizationID();
            // Same external rule as the initialize request: IsExternal and OrgID are added only
            // for an external appointment with a known organization id.
            if (appointment.isExternal() && orgId != null) {
                xml.writeElement("IsExternal", Boolean.toString(true));
                xml.writeElement("OrgID", orgId);
            }
            xml.endTag("TelemedicineSetConnectionStatus");
            xml.endDocument();

            task.postData(
                    "Telemedicine/SetConnectionStatus",
                    xml.toString(),
                    ProxyUser.getActiveIndex()
            );
        } catch (Exception e) {
            // No task is returned, so once posted, a status update cannot be cancelled by the
            // caller.
            callback.onError(new ServiceResponse(e));
        }
    }

    public interface ProviderStatusCallback {
        void onSuccess(@NonNull GetProviderStatusResponse response);

        void onError(ServiceResponse error);
    }

    public static CustomAsyncTask requestProviderStatus(Appointment appointment, final ProviderStatusCallback callback) {
        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
            @Override
            public void writeXml(Object data) {
                handleResponse((String) data);
            }

            void handleResponse(String data) {
                GetProviderStatusResponse response = XmlUtils.parseElement(data,
                        "GetProviderStatusResponse",
                        GetProviderStatusResponse.class);
                if (response == null) {
                    callback.onError(null);
                } else {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void acceptLogger(ServiceResponse response) {
                callback.onError(response);
            }
        });

        task.setShowErrors(false);
        // Uses the 2019 service namespace for both the task and the body, unlike the 2013
        // namespace of the other telehealth calls.
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
        try {
            XmlWriter xml = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2019_Service);

            // Organization info is used without a null check, so a null value throws inside the
            // try and ends in onError with a null task.
            OrganizationInfo organizationInfo = appointment.getOrganizationInfo();

            xml.startDocumentUtf8();
            xml.startTag("GetProviderStatus");
            xml.writeElement("CSN", appointment.getCsn());
            // IsExternal and OrgID are always written here, taken from the organization info
            // rather than the appointment; an internal visit sends "false".
            xml.writeElement("IsExternal", Boolean.toString(organizationInfo.isExternal()));
            xml.writeElement("OrgID", organizationInfo.getOrganizationID());
            xml.endTag("GetProviderStatus");
            xml.endDocument();


            task.postData(
                    "Telemedicine/GetProviderStatus",
                    xml.toString(),
                    ProxyUser.getActiveIndex()
            );
        } catch (Exception ex) {
            callback.onError(new ServiceResponse(ex));
            task = null;
        }

        return task;
    }

    public static void launchVideoFeature(Appointment appointment, String videoFdiId, Activity activity,
                                          boolean displayPopupWarning) {
        // The video gets the same CSN and DAT parameters as the waiting room page and opens as a
        // contextual FDI feature in a titled web view, with displayPopupWarning passed through.
        List<ContextDictionaryItem> params = buildFeatureParams(appointment);
        CustomFeature telemedicineFeature = new CustomFeature();
        telemedicineFeature.setFdiIdAndFlag(videoFdiId, false);
        telemedicineFeature.setFeatureType(CustomFeature.WPFeatureType.CONTEXTUAL_FDI);
        telemedicineFeature.setTitledWebView(true);
        telemedicineFeature.setPopupWarning(displayPopupWarning);
        telemedicineFeature.launch(activity, params, appointment.getOrganizationInfo());
    }

    public static void launchVideo(Appointment appointment, String videoFdiId, Activity activity) {

        // Same launch without the popup warning; the waiting room calls launchVideoFeature with
        // the warning on instead.
        launchVideoFeature(appointment, videoFdiId, activity, false);
    }

    public static List<ContextDictionaryItem> buildFeatureParams(Appointment appointment) {
        // The capacity of 2 matches the two entries added below; both use "1" as their first
        // argument.
        List<ContextDictionaryItem> dictionaryItems = new ArrayList<>(2);

        // Adding CSN to the list of dictionary items.
        dictionaryItems.add(new ContextDictionaryItem("1", "CSN", appointment.getCsn()));

        // Adding DAT to the list of dictionary items.
        dictionaryItems.add(new ContextDictionaryItem("1", "DAT", appointment.getDat()));

        return dictionaryItems;
    }

    /**
     * Whether cross-organization telehealth is available, which the web workflows are told.
     */
    public static boolean isXorgFeatureAvailable() {
        return isTelehealthAvailable();
    }

    public static boolean isTelehealthAvailable() {
        // Both availability checks read the XORG_TELEHEALTH flag of the active proxy user, so
        // isXorgFeatureAvailable always returns the same value as this method.
        return ProxyUser.isFeatureAvailable(EpicServicesAvailable2018.XORG_TELEHEALTH);
    }

    /**
     * Requests the unverified proxy access url and handles the response.
     *
     * @param context         The patient context
     * @param activity        The activity where we should show results
     * @param appointment     The appointment to retrieve the access url for
     * @param successCallback The optional callback on success
     */
    public static void requestProxyAccessUrl(@NonNull final PatientContext context,
                                             @NonNull final FragmentActivity activity,
                                             @NonNull final Appointment appointment,
                                             @Nullable Callable successCallback) {

        final UnverifiedProxyAccessUrlManager accessRequest =
                new UnverifiedProxyAccessUrlManager(context,
                        activity, appointment, successCallback);
        // The manager requests the link and shows the outcome on the activity, either as a dialog
        // offering the link or as a failure alert; nothing is returned to the caller.
        accessRequest.startAccessRequest();
    }


    private TelemedicineUtil() {
        // do not instantiate
    }
}
