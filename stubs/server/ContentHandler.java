// Stand-in server (see StandInServer): the app's content service (ContentService and the older
// McAppUrl content calls): content notifications, search and its popular terms, the daily content
// list, a content item's detail, the frequently asked questions, the signed-in user's favourites, the items' images and a health
// issue's condition content. Everything is computed from the record's "content" section: its "items" (the content library, in the
// app's item format, each of its "Images" holding a base64 PNG, which the answers give as its address here, but for IMAGEGRADIENT, the
// colour of the text over the picture, given as it is), its "searchTerms", its "notifications" (each at a time of day) and its
// "conditions" (a condition code's item ids); favourites are kept on the user.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

final class ContentHandler implements Service {

    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.route("POST", "/api/v2/content/notifications", this::notifications);
        server.route("POST", "/api/search/search", this::search);
        server.route("POST", "/api/search/terms", this::terms);
        server.route("POST", "/api/v2/content/list", this::list);
        server.route("POST", "/api/v2/content/detail", this::detail);
        server.route("GET", "/api/v2/content/faq", this::faq);
        server.route("POST", "/api/v2/content/favorites", request -> favorites(request, null));
        server.route("POST", "/api/v2/content/favorites/update", request -> favorites(request, request.json()));
        server.route("GET", "/api/v2/content/images/{id}/{type}", this::image);
        server.route("POST", "/api/v2/content/conditions", this::conditions);
    }

    /** The day's notifications, each at the next time its time of day comes round from now. */
    private Reply notifications(Request request) throws Exception {
        String day = request.json().optString("RequestDate", LocalDate.now().toString());
        JSONArray stored = request.record().object("content").optJSONArray("notifications");
        JSONArray out = new JSONArray();
        LocalDateTime now = LocalDateTime.now();
        for (int i = 0; stored != null && i < stored.length(); i++) {
            JSONObject notification = stored.getJSONObject(i);
            LocalDateTime at = LocalDate.parse(day).atTime(LocalTime.parse(notification.getString("Time")));
            if (at.isBefore(now)) at = at.plusDays(1);
            JSONObject answer = new JSONObject()
                    .put("Id", notification.getInt("Id"))
                    .put("Title", notification.optString("Title"))
                    .put("Message", notification.optString("Message"))
                    .put("Datetime", at.withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
            JSONObject item = item(request.record(), notification.optString("ContentId", null));
            if (item != null) answer.put("Content", summary(item));
            out.put(answer);
        }
        return Reply.json(new JSONObject().put("Date", day).put("Notifications", out));
    }

    /** The library's items whose name or description holds the query (a trailing * marks a prefix). */
    private Reply search(Request request) throws Exception {
        String query = request.json().optString("Query").replace("*", "").trim().toLowerCase(Locale.ROOT);
        JSONArray items = request.record().object("content").optJSONArray("items");
        JSONArray results = new JSONArray();
        for (int i = 0; !query.isEmpty() && items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String text = (item.optString("Name") + " " + item.optString("Description")).toLowerCase(Locale.ROOT);
            if (text.contains(query)) results.put(summary(item));
        }
        return Reply.json(new JSONObject().put("Results", results).put("Count", results.length()));
    }

    private Reply terms(Request request) throws Exception {
        JSONArray stored = request.record().object("content").optJSONArray("searchTerms");
        JSONArray terms = new JSONArray();
        for (int i = 0; stored != null && i < stored.length(); i++) terms.put(new JSONObject().put("Name", stored.getString(i)));
        return Reply.json(new JSONObject().put("Terms", terms));
    }

    /** One package a day back from the request's date, each day with the library's item of that day in turn. */
    private Reply list(Request request) throws Exception {
        JSONObject body = request.json();
        LocalDate day = LocalDate.parse(body.optString("RequestDate", LocalDate.now().toString()));
        JSONArray items = request.record().object("content").optJSONArray("items");
        JSONArray packages = new JSONArray();
        for (int i = 0; items != null && items.length() > 0 && i < body.optInt("Count", 1); i++, day = day.minusDays(1)) {
            JSONObject item = items.getJSONObject(Math.floorMod(day.toEpochDay(), items.length()));
            packages.put(new JSONObject()
                    .put("Id", day.format(DateTimeFormatter.BASIC_ISO_DATE))
                    .put("Items", new JSONArray().put(summary(item))));
        }
        return Reply.json(new JSONObject().put("Packages", packages));
    }

    /** The frequently asked questions: the library's items of the category "faq". */
    private Reply faq(Request request) throws Exception {
        JSONArray items = request.record().object("content").optJSONArray("items");
        JSONArray questions = new JSONArray();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject category = items.getJSONObject(i).optJSONObject("Category");
            if (category != null && category.optString("Id").equals("faq")) questions.put(summary(items.getJSONObject(i)));
        }
        return Reply.json(questions);
    }

    /** An item's page: its name as the title, then its text elements, under its category, with its images. */
    private Reply detail(Request request) throws Exception {
        JSONObject item = item(request.record(), request.json().optString("DocumentId", null));
        if (item == null) return Reply.json(404, new JSONObject().put("Message", "No such content."));
        JSONArray categories = new JSONArray().put(item.getJSONObject("Category"));
        JSONArray elements = new JSONArray().put(new JSONObject().put("Type", "TITLE").put("Value", item.optString("Name")));
        JSONArray text = item.optJSONArray("Elements");
        for (int i = 0; text != null && i < text.length(); i++) elements.put(text.get(i));
        JSONObject page = new JSONObject()
                .put("Id", item.getString("Id"))
                .put("Type", item.optString("Type"))
                .put("Categories", categories)
                .put("Elements", elements)
                .put("Images", images(item));
        JSONObject content = new JSONObject().put("Id", item.getString("Id")).put("Categories", categories).put("Pages", new JSONArray().put(page));
        return Reply.json(new JSONObject().put("Content", content));
    }

    /** The user's favourites, after saving or removing the update's item when there is one. */
    private Reply favorites(Request request, JSONObject update) throws Exception {
        JSONObject user = request.user();
        if (user == null) return IdentityHandler.refused();
        JSONArray ids = user.optJSONArray("favorites");
        if (ids == null) {
            ids = new JSONArray();
            user.put("favorites", ids);
        }
        if (update != null) {
            String id = update.optString("DocumentId");
            if (item(request.record(), id) == null) return Reply.json(404, new JSONObject().put("Message", "No such content."));
            for (int i = ids.length() - 1; i >= 0; i--) if (ids.getString(i).equals(id)) ids.remove(i);
            if (update.optString("Action").equals("SAVE")) ids.put(id);
        }
        JSONArray favorites = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject item = item(request.record(), ids.getString(i));
            if (item != null) favorites.put(summary(item));
        }
        return Reply.json(new JSONObject().put("Favorites", favorites));
    }

    /** The items of the conditions whose codes the request names (Identifiers, a health issue's codes), each once. */
    private Reply conditions(Request request) throws Exception {
        JSONObject codes = request.record().object("content").optJSONObject("conditions");
        JSONArray identifiers = request.json().optJSONArray("Identifiers");
        Set<String> ids = new LinkedHashSet<>();
        for (int i = 0; codes != null && identifiers != null && i < identifiers.length(); i++) {
            JSONArray items = codes.optJSONArray(identifiers.getString(i));
            for (int j = 0; items != null && j < items.length(); j++) ids.add(items.getString(j));
        }
        JSONArray conditions = new JSONArray();
        for (String id : ids) {
            JSONObject item = item(request.record(), id);
            if (item != null) conditions.put(summary(item));
        }
        return Reply.json(new JSONObject().put("Conditions", conditions));
    }

    /** An item's image of the type: its PNG. */
    private Reply image(Request request) {
        JSONObject item = item(request.record(), request.path("id"));
        JSONArray images = item == null ? null : item.optJSONArray("Images");
        JSONObject image = images == null ? null : Record.find(images, "Type", request.path("type"));
        if (image == null) return Reply.status(404);
        return Reply.bytes("image/png", Base64.getMimeDecoder().decode(image.optString("Value")));
    }

    private static JSONObject item(Record record, String id) {
        JSONArray items = record.object("content").optJSONArray("items");
        return items == null ? null : Record.find(items, "Id", id);
    }

    /** An item as lists show it: without its page's elements, with its images. */
    private JSONObject summary(JSONObject item) throws Exception {
        JSONObject summary = new JSONObject(item.toString());
        summary.remove("Elements");
        return item.has("Images") ? summary.put("Images", images(item)) : summary;
    }

    /** The item's images as the app reads them: each one's type, and its address here (the text colour IMAGEGRADIENT as it is). */
    private JSONArray images(JSONObject item) throws Exception {
        JSONArray stored = item.optJSONArray("Images");
        JSONArray images = new JSONArray();
        for (int i = 0; stored != null && i < stored.length(); i++) {
            String type = stored.getJSONObject(i).getString("Type");
            String value = type.equals("IMAGEGRADIENT") ? stored.getJSONObject(i).optString("Value")
                    : server.httpUrl() + "/api/v2/content/images/" + item.getString("Id") + "/" + type;
            images.put(new JSONObject().put("Type", type).put("Value", value));
        }
        return images;
    }
}
