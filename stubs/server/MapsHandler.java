// Stand-in server (see StandInServer): the indoor maps SDK's services (com.dorvofen): the app
// authentication that issues its JWT (laas-api, v1.0/authApp), the bundle keys (map-api, v3.0/keys,
// for a live JWT only), the building bundle download (a zip encrypted with the bundle key, in the files
// BuildingBundleManager reads, with the manifest of their SHA-1s that BundleValidator checks, its ETag
// answered 304 when unchanged) and each floor's map picture (a plain SVG of the floor's size), from the
// record's "maps" object: its "applications" (id, accessKey), "bundleKey" and "buildings" (the building
// with its floors and their referencePoints (corners), poiTypes, points, whose typed ones are its POIs,
// and segments).
package server;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

final class MapsHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("POST", "/{laasApi}/v1.0/authApp", this::authApp);
        server.route("GET", "/{mapApi}/v3.0/keys", this::keys);
        server.route("GET", "/{bucket}/location-provider-bundles/live/{buildingId}/building.bndl", this::bundle);
        server.route("GET", "/maps/{buildingId}/floors/{file}", this::floorPicture);
    }

    private static JSONObject maps(Request request) {
        return request.record().object("maps");
    }

    /** A JWT for the application whose access key is sent: its id as client_id, its expiry as exp. */
    private Reply authApp(Request request) throws Exception {
        JSONArray applications = maps(request).optJSONArray("applications");
        JSONObject application = applications == null ? null : Record.find(applications, "accessKey", request.json().optString("access_key"));
        if (application == null) return Reply.json(401, new JSONObject().put("message", "Unknown access key."));
        Record.Token token = request.record().issue(application.getString("id"), "maps");
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String header = encoder.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = encoder.encodeToString(new JSONObject().put("exp", token.expiresAt / 1000)
                .put("client_id", application.getString("id")).toString().getBytes(StandardCharsets.UTF_8));
        return Reply.json(new JSONObject().put("message", "ok").put("token", header + "." + payload + "." + token.value));
    }

    /** The bundle key, for a JWT this server issued and that is still live. */
    private Reply keys(Request request) throws Exception {
        String jwt = request.bearer();
        String signature = jwt == null ? null : jwt.substring(jwt.lastIndexOf('.') + 1);
        Record.Token token = request.record().token(signature);
        if (token == null || !"maps".equals(token.kind)) return Reply.json(401, new JSONObject().put("message", "Unauthorized"));
        return Reply.json(new JSONObject().put("bundleSecretKey", maps(request).getString("bundleKey")));
    }

    private static JSONObject building(Request request) {
        JSONArray buildings = maps(request).optJSONArray("buildings");
        return buildings == null ? null : Record.find(buildings, "id", request.path("buildingId"));
    }

    /** The building's bundle: its files encrypted with the bundle key; 304 when the ETag sent is the bundle's. */
    private Reply bundle(Request request) throws Exception {
        JSONObject building = building(request);
        if (building == null) return Reply.status(404);
        Map<String, String> files = files(building, "http://" + request.header("Host"));
        MessageDigest all = MessageDigest.getInstance("SHA-1");
        JSONObject manifest = new JSONObject();
        for (Map.Entry<String, String> file : files.entrySet()) {
            byte[] bytes = file.getValue().getBytes(StandardCharsets.UTF_8);
            manifest.put(file.getKey(), hex(MessageDigest.getInstance("SHA-1").digest(bytes)));
            all.update(bytes);
        }
        String eTag = "\"" + hex(all.digest()) + "\"";
        if (eTag.equals(request.header("If-None-Match"))) return Reply.status(304).header("ETag", eTag);
        files.put("manifest.json", manifest.toString());
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip, maps(request).getString("bundleKey").toCharArray())) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                ZipParameters parameters = new ZipParameters();
                parameters.setFileNameInZip(file.getKey());
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(EncryptionMethod.AES);
                parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
                out.putNextEntry(parameters);
                out.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return Reply.bytes("application/zip", zip.toByteArray()).header("ETag", eTag);
    }

    /** The bundle's files in the forms BuildingBundleManager reads (lists in a paginated query's "data"). */
    private static Map<String, String> files(JSONObject building, String address) throws Exception {
        long id = building.getLong("id");
        JSONObject network = new JSONObject(building.toString());
        for (String part : new String[]{"poiTypes", "points", "segments"}) network.remove(part);
        JSONArray floors = network.getJSONArray("floors");
        for (int i = 0; i < floors.length(); i++) {
            JSONObject floor = floors.getJSONObject(i);
            floor.put("buildingId", id);
            floor.put("resources", new JSONArray().put(new JSONObject().put("id", floor.getLong("id")).put("floorId", floor.getLong("id"))
                    .put("svgUrl", address + "/maps/" + id + "/floors/floor-" + floor.getLong("id") + ".svg")));
        }
        JSONArray points = new JSONArray(), pois = new JSONArray();
        JSONArray all = building.optJSONArray("points");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject point = new JSONObject(all.getJSONObject(i).toString());
            point.put("buildingId", id);
            point.put("isActive", point.optBoolean("isActive", true));
            points.put(point);
            if (point.optLong("poiType") > 0) pois.put(point);
        }
        JSONArray segments = new JSONArray();
        JSONArray joins = building.optJSONArray("segments");
        for (int i = 0; joins != null && i < joins.length(); i++) {
            JSONObject segment = new JSONObject(joins.getJSONObject(i).toString());
            segment.put("isActive", segment.optBoolean("isActive", true));
            segments.put(segment);
        }
        Map<String, String> files = new LinkedHashMap<>();
        files.put("building.json", network.toString());
        files.put("poiTypes.json", new JSONObject().put("data", building.optJSONArray("poiTypes") == null ? new JSONArray() : building.getJSONArray("poiTypes")).toString());
        files.put("points.json", new JSONObject().put("data", points).toString());
        files.put("pois.json", new JSONObject().put("data", pois).toString());
        files.put("segments.json", new JSONObject().put("data", segments).toString());
        return files;
    }

    /** A floor's map picture: an SVG of the floor's width and height, with its name. */
    private Reply floorPicture(Request request) throws Exception {
        JSONObject building = building(request);
        JSONObject floor = building == null ? null : Record.find(building.getJSONArray("floors"), "id", request.path("file").replaceAll("\\D", ""));
        if (floor == null) return Reply.status(404);
        double width = floor.optDouble("width", 100), height = floor.optDouble("height", 100);
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + width + "\" height=\"" + height + "\">"
                + "<rect width=\"" + width + "\" height=\"" + height + "\" fill=\"#eeeeee\"/><text x=\"10\" y=\"20\">"
                + floor.optString("name") + "</text></svg>";
        return Reply.bytes("image/svg+xml", svg.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
