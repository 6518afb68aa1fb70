// Stand-in server (see StandInServer): the portal's to-do service (JSON): the patient's tasks with
// their instances (the "tasks" of the patient's part of the record's "portal" object, in the library's
// Task form; an instance's "dueInMinutes" makes its DueTime that long from now), the list of changes
// ("toDoChanges"), saving instance statuses (marking one done or skipped changes its TaskStatus in the
// record) and logging the instances the patient has seen; the reminder groups of Manage reminders (the patient's
// "reminders": its PersonalizedGroups in the library's NotificationGroup form, the time zone titles, which the task
// list also answers as its AdditionalTimeZoneSettings with the "AvailableTimeZones"), a group's
// personalized time (seconds after midnight GMT, kept as that time of today), the zone picker's list (the
// "AvailableTimeZones", else the JDK's region zones) and saving the chosen zone and the alert switch into "reminders".
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class PortalToDoHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("POST", Portal.REST + "_2017/{index}/gettodos", this::tasks);
        server.route("POST", Portal.REST + "_2017/{index}/gettodochanges", this::changes);
        server.route("POST", Portal.REST + "_2018/{index}/puttaskinstances", this::save);
        server.route("POST", Portal.REST + "_2017/{index}/puttaskstatus", this::status);
        server.route("POST", Portal.REST + "_2018/{index}/logtaskinstances", this::viewed);
        server.route("GET", Portal.REST + "_2017/{index}/getpersonalizedgroups", this::groups);
        server.route("POST", Portal.REST + "_2017/{index}/putpersonalizedtime", this::personalizedTime);
        server.route("POST", Portal.REST + "_2018/{index}/gettimezonelist", this::timeZones);
        server.route("POST", Portal.REST + "_2018/{index}/putnotificationtimezonesetting", this::notificationTimeZone);
        server.route("POST", Portal.REST + "_2018/{index}/puttimezonealertsetting", this::timeZoneAlert);
    }

    /** The patient's reminder groups with the notification time zone (no groups when the record has none). */
    private Reply groups(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONObject reminders = patient.optJSONObject("reminders");
        return Reply.json(reminders != null ? reminders : new JSONObject().put("PersonalizedGroups", new JSONArray()));
    }

    /** The group of the GroupID takes the time of today the PersonalizedTimeInSeconds (after midnight GMT) names. */
    private Reply personalizedTime(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONObject sent = request.json();
        JSONObject reminders = patient.optJSONObject("reminders");
        JSONObject group = reminders == null ? null : Record.find(Portal.list(reminders, "PersonalizedGroups"), "Number", sent.optString("GroupID"));
        long seconds = sent.optLong("PersonalizedTimeInSeconds", -1);
        boolean success = group != null && seconds >= 0 && seconds < 86400;
        if (success) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
            format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
            long midnight = System.currentTimeMillis() / 86_400_000L * 86_400_000L;
            group.put("PersonalizedTime", format.format(new Date(midnight + seconds * 1000)));
        }
        return Reply.json(new JSONObject().put("Success", success));
    }

    /** The zones the patient may pick: the reminders' "AvailableTimeZones", else the JDK's region zone IDs. */
    private static JSONArray zones(JSONObject patient) {
        JSONObject reminders = patient.optJSONObject("reminders");
        JSONArray listed = reminders == null ? null : reminders.optJSONArray("AvailableTimeZones");
        return listed != null ? listed : new JSONArray(new java.util.TreeSet<>(java.time.ZoneId.getAvailableZoneIds()));
    }

    private Reply timeZones(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        return Reply.json(new JSONObject().put("TimeZones", zones(patient)));
    }

    /** The TimeZoneTitle sent, when it is one of the zones offered, becomes the reminders' NotificationTimeZoneTitle. */
    private Reply notificationTimeZone(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        String title = request.json().optString("TimeZoneTitle");
        JSONArray zones = zones(patient);
        boolean success = false;
        for (int i = 0; i < zones.length(); i++) success |= zones.getString(i).equals(title);
        if (success) reminders(patient).put("NotificationTimeZoneTitle", title);
        return Reply.json(new JSONObject().put("Success", success));
    }

    private Reply timeZoneAlert(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONObject sent = request.json();
        boolean success = sent.has("AlertWhenTimeZoneDiffers");
        if (success) reminders(patient).put("AlertWhenTimeZoneDiffers", sent.getBoolean("AlertWhenTimeZoneDiffers"));
        return Reply.json(new JSONObject().put("Success", success));
    }

    private static JSONObject reminders(JSONObject patient) throws Exception {
        if (!patient.has("reminders")) Record.put(patient, "reminders", new JSONObject().put("PersonalizedGroups", new JSONArray()));
        return patient.optJSONObject("reminders");
    }

    private Reply tasks(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONArray tasks = new JSONArray(Portal.list(patient, "tasks").toString());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        for (int i = 0; i < tasks.length(); i++) {
            JSONArray instances = Portal.list(tasks.getJSONObject(i), "TaskInstances");
            for (int j = 0; j < instances.length(); j++) {
                JSONObject instance = instances.getJSONObject(j);
                if (instance.has("dueInMinutes")) {
                    instance.put("DueTime", format.format(new Date(System.currentTimeMillis() + instance.getLong("dueInMinutes") * 60_000L)));
                }
            }
        }
        // The list's time zone settings are the patient's reminder time zones (the "reminders"' time zone fields).
        JSONObject reminders = patient.optJSONObject("reminders"), zones = new JSONObject();
        for (String key : new String[] {"NotificationTimeZoneTitle", "ServerTimeZoneTitle", "AlertWhenTimeZoneDiffers", "AvailableTimeZones"}) {
            if (reminders != null && reminders.has(key)) zones.put(key, reminders.get(key));
        }
        return Reply.json(new JSONObject().put("Tasks", tasks).put("AdditionalTimeZoneSettings", zones));
    }

    private Reply changes(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        return Reply.json(new JSONObject().put("ToDoChanges", Portal.list(patient, "toDoChanges")));
    }

    /** One instance (TaskID, TaskInstant) takes the Status sent. */
    private Reply status(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONObject sent = request.json();
        JSONObject instance = instance(patient, sent);
        if (instance != null) instance.put("TaskStatus", new JSONObject().put("Value", sent.optLong("Status")));
        return Reply.json(new JSONObject().put("Success", instance != null));
    }

    /** The instances the patient has seen (their log entries: TaskID, TaskInstant) are marked viewed. */
    private Reply viewed(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONArray logs = request.json().optJSONArray("TaskInstances");
        for (int i = 0; logs != null && i < logs.length(); i++) {
            JSONObject instance = instance(patient, logs.getJSONObject(i));
            if (instance != null) instance.put("viewed", true);
        }
        return Reply.json(new JSONObject().put("Success", true));
    }

    private static JSONObject instance(JSONObject patient, JSONObject key) throws Exception {
        JSONObject task = Record.find(Portal.list(patient, "tasks"), "TaskID", key.optString("TaskID"));
        return task == null ? null : Record.find(Portal.list(task, "TaskInstances"), "TaskInstant", key.optString("TaskInstant"));
    }

    /** Each instance (TaskID, TaskInstant) takes the Status sent; one that isn't in the record fails. */
    private Reply save(Request request) throws Exception {
        JSONObject patient = Portal.patient(request);
        if (patient == null) return Portal.ended();
        JSONArray sent = request.json().optJSONArray("TaskInstances");
        JSONArray saved = new JSONArray();
        boolean all = true;
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject info = sent.getJSONObject(i);
            JSONObject instance = instance(patient, info);
            if (instance != null) instance.put("TaskStatus", new JSONObject().put("Value", info.optLong("Status")));
            all &= instance != null;
            saved.put(new JSONObject(info.toString()).put("Success", instance != null));
        }
        return Reply.json(new JSONObject().put("TaskInstances", saved).put("AllSuccess", all));
    }
}
