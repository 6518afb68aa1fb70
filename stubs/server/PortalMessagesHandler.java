// Stand-in server (see StandInServer): the portal's messages (the library's XML services: the inbox and
// sent lists, a message's detail, its attachments), from the patient's "messages" in the record's
// "portal" part, each in the portal's Message fields with its folder as "folder" (1 inbox, 2 sent; the
// inbox when absent); one with no "To" is to the patient (the user's access to the patient). Opening a
// message marks it read. Messages are written in the portal's message page (PortalWebHandler), which
// adds them to the sent folder (a reply with its "conversation": the ObjectID of the conversation's first message).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class PortalMessagesHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("GET", Portal.REST + "/{index}/inboxList/{stopOrganization}", request -> list(request, "1", false));
        server.route("POST", Portal.REST + "_2017/{index}/messages/getInboxMessageList",
                request -> list(request, Portal.field(request, "MessageFolder"), true));
        server.route("GET", Portal.REST + "/{index}/messageDetail/{id}", request -> detail(request, request.path("id"), false));
        server.route("POST", Portal.REST + "_2017/{index}/messages/messageDetail",
                request -> detail(request, Portal.field(request, "MessageID"), true));
        server.route("POST", Portal.REST + "_2017/{index}/messages/getMessageAttachments", this::attachments);
    }

    /** The folder's messages: Message elements (the older list) or the 2017 service's GetMessageListResponse. */
    private Reply list(Request request, String folder, boolean v2017) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONArray messages = Portal.list(patient, "messages");
        JSONArray inFolder = new JSONArray();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            if (message.optString("folder", "1").equals(folder == null ? "1" : folder)) inFolder.put(addressed(request, message));
        }
        if (!v2017) return Reply.xml("<InboxListResponse>" + Portal.xml("Message", inFolder) + "</InboxListResponse>");
        return Reply.xml(Portal.xml("GetMessageListResponse", new JSONObject()
                .put("MessageList", new JSONObject().put("Message", inFolder)).put("LoadMore", false)));
    }

    private Reply detail(Request request, String id, boolean v2017) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONObject message = Record.find(Portal.list(patient, "messages"), "ObjectID", id);
        if (message == null) return Reply.status(404);
        message.put("Read", true);
        String xml = Portal.xml("MessageDetail", addressed(request, message));
        return Reply.xml(v2017 ? "<GetMessageDetailResponse>" + xml + "</GetMessageDetailResponse>" : xml);
    }

    /** The message with its To recipient: as recorded, else the patient of the call's index (the access's Name, its AccountID as ObjectID). */
    private static JSONObject addressed(Request request, JSONObject message) throws Exception {
        if (message.has("To")) return message;
        JSONObject person = PortalPersonalizeHandler.person(request, PortalHandler.sessionUser(request));
        JSONObject access = person.getJSONArray("PatientAccesses").getJSONObject(Integer.parseInt(request.path("index")));
        return new JSONObject(message.toString())
                .put("To", new JSONObject().put("Name", access.optString("Name")).put("ObjectID", access.optString("AccountID")));
    }

    private Reply attachments(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONObject message = Record.find(Portal.list(patient, "messages"), "ObjectID", Portal.field(request, "MessageID"));
        if (message == null) return Reply.status(404);
        return Reply.xml("<GetMessageAttachmentsResponse><Attachments>"
                + Portal.xml("Attachment", message.optJSONArray("Attachment")) + "</Attachments></GetMessageAttachmentsResponse>");
    }
}
