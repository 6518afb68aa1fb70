package epic.mychart.android.library.healthadvisories;

import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlStreamWriter;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class that handles all the async tasks for HealthAdvisories
 */
public final class HealthAdvisoryTasks {

    /**
     * Makes an asynchronous call to retrieve Health Advisories
     *
     * @param listener The listener to get the response
     *
     * @return The {@link CustomAsyncTask} used
     */
    public static CustomAsyncTask getHealthAdvisories(HealthAdvisoriesListener listener) {
        // Both tasks are built up front, but only one is executed and returned; the other is
        // discarded.
        CustomAsyncTask asyncTask = new CustomAsyncTask(new HealthAdvisoriesCallback(listener));
        CustomAsyncTask gha = new CustomAsyncTask(new GetHealthAdvisoriesCallback(listener));

        CustomAsyncTask.Namespace namespace = CustomAsyncTask.Namespace.MyChart_2013_Service;

        // When mark-complete is available, the newer namespace is used and the response is read as
        // a single wrapper object instead of a plain list.
        if (HealthAdvisoryUtils.isMarkCompleteServiceAvailable()) {
            namespace = CustomAsyncTask.Namespace.MyChart_2017_Service;
            gha.setNamespace(namespace);
            gha.executeForObject("healthAdvisory", null, GetHealthAdvisoriesResponse.class, "GetHealthAdvisoriesResponse");
            return gha;
        }

        asyncTask.setNamespace(namespace);
        asyncTask.executeForList("healthAdvisory", null, HealthAdvisory.class, "HealthAdvisory");
        return asyncTask;
    }

    /**
     * Marks a Health Advisory as complete
     *
     * @param topicId        The TopicId of the Health Advisory
     * @param dateDone       The date the Health Advisory was completed
     * @param listener Listener for the response
     *
     * @return the created {@link CustomAsyncTask}
     */
    public static CustomAsyncTask markComplete(String topicId, String dateDone, MarkCompleteListener listener) {
        CustomAsyncTask asyncTask = new CustomAsyncTask(new MarkCompleteCallback(listener));
        asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        try {
            String markCompleteXml = buildMarkCompleteRequest(topicId, dateDone);
            // The request is sent for the proxy user who is currently active.
            asyncTask.executeRequest("healthAdvisory/MarkComplete", markCompleteXml, ProxyUser.getActiveIndex());
        } catch (IOException e) {
            // An IOException while building the XML is reported through the listener, and the
            // unexecuted task is still returned.
            if (listener != null) {
                listener.onError(new ServiceResponse(e));
            }
        }
        return asyncTask;
    }

    /**
     * Builds the MarkCompleteRequest body holding TopicID and DateCompleted in the same namespace
     * the request is sent to.
     */
    private static String buildMarkCompleteRequest(String topicId, String dateDone) throws IOException {
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        writer.startDocumentUtf8();
        writer.startTag("MarkCompleteRequest");
        writer.writeElement("TopicID", topicId);
        writer.writeElement("DateCompleted", dateDone);
        writer.endTag("MarkCompleteRequest");
        writer.endDocument();
        return writer.toString();
    }

    /**
     * A listener for handling HealthAdvisories XMLRequests
     */
    public interface HealthAdvisoriesListener {
        /**
         * Called when the completion of HealthAdvisories XMLRequest is successful
         *
         * @param advisories The list of HealthAdvisories
         */
        void onSuccess(List advisories);

        /**
         * Called when the HealthAdvisories XMLRequest failed
         *
         * @param response The error response
         */
        void onError(ServiceResponse response);
    }

    /**
     * A listener for handling MarkComplete XMLRequests
     */
    public interface MarkCompleteListener {
        /**
         * A callback for when the MarkComplete XMLRequest is successful
         *
         * @param response The response from the server
         */
        void onSuccess(MarkCompleteResponse response);

        /**
         * A callback for when the XMLRequest failed
         *
         * @param response The error response
         */
        void onError(ServiceResponse response);
    }

    /**
     * Handles the older list response; a null container is reported as an error with a null
     * response.
     */
    public static class HealthAdvisoriesCallback implements XmlStreamWriter {
        private HealthAdvisoriesListener listener;

        private HealthAdvisoriesCallback(HealthAdvisoriesListener listener) {
            this.listener = listener;
        }

        public void handleResponse(ObjectContainer container) {
            if (container == null) {
                acceptLogger(null);
                return;
            }

            // The null container case is routed to onError, but this onSuccess call is not guarded
            // by a listener null check.
            listener.onSuccess(container.getObjectList());
        }

        @Override
        public void acceptLogger(ServiceResponse response) {
            if (listener != null) {
                listener.onError(response);
            }
        }

        @Override
        public void writeXml(Object response) {
            handleResponse((ObjectContainer) response);
        }
    }

    /**
     * Handles the newer wrapper response and passes its advisory list to the same listener type.
     */
    public static class GetHealthAdvisoriesCallback implements XmlStreamWriter {
        private HealthAdvisoriesListener listener;

        private GetHealthAdvisoriesCallback(HealthAdvisoriesListener listener) {
            this.listener = listener;
        }

        public void handleResponse(final GetHealthAdvisoriesResponse response) {
            if (response == null) {
                acceptLogger(null);
                return;
            }

            listener.onSuccess(response.getAdvisories());
        }

        @Override
        public void acceptLogger(ServiceResponse response) {
            if (listener != null) {
                listener.onError(response);
            }
        }

        @Override
        public void writeXml(Object response) {
            handleResponse((GetHealthAdvisoriesResponse) response);
        }
    }

    /**
     * Parses the raw string reply into a MarkCompleteResponse; a parse failure is reported as an
     * error with a null response.
     */
    public static class MarkCompleteCallback implements XmlStreamWriter {
        private MarkCompleteListener listener;

        private MarkCompleteCallback(MarkCompleteListener listener) {
            this.listener = listener;
        }

        public void parseResponse(String response) {
            MarkCompleteResponse completeResponse = new MarkCompleteResponse();
            try {
                XmlPullParser parser = XmlUtils.createParser(response);
                completeResponse.parseXml(parser, "MarkCompleteResponse");
            } catch (XmlPullParserException | IOException e) {
                acceptLogger(null);
                return;
            }

            listener.onSuccess(completeResponse);
        }

        @Override
        public void acceptLogger(ServiceResponse response) {
            if (listener != null) {
                listener.onError(response);
            }
        }

        @Override
        public void writeXml(Object response) {
            parseResponse((String) response);
        }
    }

    private HealthAdvisoryTasks() {}
}
