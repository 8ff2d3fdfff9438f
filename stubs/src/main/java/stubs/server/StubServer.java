/*
 * Stand-in server for the app's outside services, which cannot be reached here: the shop backend
 * (ApiClient.baseUrl, POST [/<prefix>]/<action>, e.g. /mobile/1_2_0/login), the timetable server (OpenTripPlanner
 * GET /otp/routers/default/index/stops/<stopId>/stoptimes) and Google's geocode
 * (/maps/api/geocode/json) and Places autocomplete (/maps/api/place/autocomplete/json) web services,
 * plus plain images for the image URLs of its data. Plain JDK HTTP server and org.json; the data is
 * loaded from the seed files in resources seed/ at start and kept in memory.
 * Run: java -cp stubs/target/classes:<android-all jar> stubs.server.StubServer [port]
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class StubServer {

    /** Set once the server listens in this JVM, so a second (sandbox) class loader does not bind again. */
    public static final String STARTED = "stubs.server.port";

    private static HttpServer server;
    private static String base;
    /**
     * Every change lives only in these objects, loaded once from the seed files, and is gone when
     * the JVM ends.
     */
    private static JSONObject users, categories, offers, beacons, shops, orders, stops, places;

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("Stub server listening on http://127.0.0.1:" + System.getProperty(STARTED) + "/");
    }

    public static synchronized void start(int port) {
        if (System.getProperty(STARTED) != null) return;
        try {
            base = "http://127.0.0.1:" + port;
            users = seed("users");
            categories = seed("categories");
            offers = seed("offers");
            beacons = seed("beacons");
            shops = seed("shops");
            orders = seed("orders");
            stops = seed("stoptimes");
            places = seed("places");
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", StubServer::handle);
            server.start();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stub server did not start on port " + port, e);
        }
        System.setProperty(STARTED, String.valueOf(port));
    }

    private static JSONObject seed(String name) throws IOException, JSONException {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed/" + name + ".json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base));
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object reply;
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, List<String>> f = form(ex.getRequestURI().getRawQuery());
            if (path.contains("/images/")) {
                sendImage(ex, path);
                return;
            } else if (path.contains("/index/stops/") && path.endsWith("/stoptimes")) {
                reply = stopTimes(path.split("/index/stops/")[1].split("/")[0]);
            } else if (path.endsWith("/geocode/json")) {
                reply = geocode(first(f, "address"));
            } else if (path.endsWith("/autocomplete/json")) {
                reply = predictions(first(f, "input"));
            } else {
                String action = path.substring(path.lastIndexOf('/') + 1);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                JSONObject json = new JSONObject();
                if (type != null && type.startsWith("application/json")) {
                    json = new JSONObject(new String(body, StandardCharsets.UTF_8));
                } else {
                    f.putAll(form(new String(body, StandardCharsets.UTF_8)));
                }
                String token = ex.getRequestHeaders().getFirst("mobileSession");
                reply = backend(action, f, json, token);
                if (reply == null) {
                    status = 404;
                    reply = error(404);
                } else if ((action.equals("register") || action.equals("saveProfile")) && !((JSONObject) reply).has("error")) {
                    status = 201;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = "{\"error\":500}";
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static Map<String, List<String>> form(String text) {
        Map<String, List<String>> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return map;
    }

    private static String first(Map<String, List<String>> f, String name) {
        return f.containsKey(name) ? f.get(name).get(0) : null;
    }

    private static JSONObject error(int code) throws JSONException {
        return new JSONObject().put("error", code);
    }

    /** A plain square PNG, its colour taken from the path, for the image URLs of the data and the avatars. */
    private static void sendImage(HttpExchange ex, String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(path.hashCode()).brighter().getRGB();
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        ex.getResponseBody().write(png.toByteArray());
        ex.close();
    }

    // ---------------------------------------------------------------- backend

    private static JSONObject backend(String action, Map<String, List<String>> f, JSONObject json, String token) throws JSONException {
        JSONObject user = sessionUser(token);
        switch (action) {
            case "register": return register(f);
            case "login": return login(f);
            case "logout":
                if (token != null) users.getJSONObject("sessions").remove(token);
                return new JSONObject();
            case "checkUserActivation": {
                JSONObject u = f.containsKey("mobileSession") ? sessionUser(first(f, "mobileSession")) : user;
                return u == null ? error(26) : new JSONObject().put("activationStatus", u.optBoolean("activated"));
            }
            case "sendActivationLink": {
                JSONObject u = f.containsKey("mobileSession") ? sessionUser(first(f, "mobileSession")) : user;
                if (u == null) return error(26);
                // Nothing is sent from here: the time is only recorded on the user, and activation
                // needs a request to the activate action.
                u.put("activationLinkSent", System.currentTimeMillis());
                return new JSONObject();
            }
            case "activate": {
                // The link of the activation e-mail: GET /activate?identifier=<email>
                JSONObject u = findUser(first(f, "identifier"));
                if (u == null) return error(26);
                u.put("activated", true);
                return new JSONObject().put("activationStatus", true);
            }
            case "forgetPassword": {
                JSONObject u = findUser(first(f, "identifier"));
                if (u == null) return error(26);
                // Likewise no mail goes out: only the time is recorded, and no action here changes
                // an existing user's password.
                u.put("passwordResetSent", System.currentTimeMillis());
                return new JSONObject();
            }
            case "getProfile": return getProfile(f, user);
            case "saveProfile": return saveProfile(f, user);
            case "getCategories": return getCategories(first(f, "lang"));
            case "coordinates":
                return coordinates(Double.parseDouble(first(f, "latitude")), Double.parseDouble(first(f, "longitude")));
            case "message": {
                JSONObject offer = offer(Integer.parseInt(first(f, "id")));
                return valid(offer) ? offer.getJSONObject("template") : error(16);
            }
            case "confirmBasket": return confirmBasket(json, user);
            case "updateBasket":
                orders.getJSONObject("baskets").put(json.optString("uniqueId"), json);
                return new JSONObject();
            case "scenarioAction": return scenarioAction(json, user);
            case "action": return legacyAction(json, user);
            default: return null;
        }
    }

    // accounts

    private static JSONObject findUser(String identifier) throws JSONException {
        JSONArray list = users.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("identifier").equalsIgnoreCase(String.valueOf(identifier))) return list.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject sessionUser(String token) throws JSONException {
        String identifier = token == null ? null : users.getJSONObject("sessions").optString(token, null);
        return identifier == null ? null : findUser(identifier);
    }

    private static String newSession(JSONObject user) throws JSONException {
        String token = UUID.randomUUID().toString();
        users.getJSONObject("sessions").put(token, user.getString("identifier"));
        return token;
    }

    private static JSONObject register(Map<String, List<String>> f) throws JSONException {
        if (findUser(first(f, "identifier")) != null) return error(24);
        JSONObject user = new JSONObject().put("identifier", first(f, "identifier")).put("password", first(f, "password"))
                .put("activated", false).put("name", first(f, "name")).put("sex", first(f, "sex"))
                .put("birthday", first(f, "birthday")).put("lang", first(f, "lang")).put("categories", new JSONArray())
                .put("activationLinkSent", System.currentTimeMillis());
        users.getJSONArray("users").put(user);
        return new JSONObject().put("sessionId", newSession(user));
    }

    /** E-mail and password, or (no password) a Facebook access token, whose user is made on first sight. */
    private static JSONObject login(Map<String, List<String>> f) throws JSONException {
        String identifier = first(f, "identifier");
        String password = first(f, "password");
        JSONObject user = findUser(identifier);
        if (identifier == null || identifier.isEmpty()) return error(26);
        if (password == null) {
            if (user == null) {
                user = new JSONObject().put("identifier", identifier).put("facebook", true).put("activated", true)
                        .put("categories", new JSONArray());
                users.getJSONArray("users").put(user);
            } else if (!user.optBoolean("facebook")) {
                return error(27);
            }
        } else {
            if (user == null) return error(26);
            if (!password.equals(user.optString("password"))) return error(27);
            if (!user.optBoolean("activated")) return error(25);
        }
        return new JSONObject().put("sessionId", newSession(user)).put("activationStatus", user.optBoolean("activated"));
    }

    // profiles and categories

    /** The profile of the session's user, else that of the device. */
    private static JSONObject profileOf(Map<String, List<String>> f, JSONObject user) throws JSONException {
        if (user != null) return user;
        JSONObject devices = users.getJSONObject("devices");
        String id = String.valueOf(first(f, "uniqueId"));
        if (!devices.has(id)) devices.put(id, new JSONObject().put("categories", new JSONArray()));
        return devices.getJSONObject(id);
    }

    private static boolean tooOld(String appVersion) {
        if (appVersion == null) return false;
        String[] have = appVersion.split("\\."), need = users.optString("minAppVersion", "0").split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            String digits = i < have.length ? have[i].replaceAll("\\D.*", "") : "";
            int h = digits.isEmpty() ? 0 : Integer.parseInt(digits);
            int n = i < need.length ? Integer.parseInt(need[i]) : 0;
            if (h != n) return h < n;
        }
        return false;
    }

    private static JSONObject getProfile(Map<String, List<String>> f, JSONObject user) throws JSONException {
        if (tooOld(first(f, "appVersion"))) return error(17);
        JSONObject device = profileOf(f, null);
        for (String key : new String[]{"platform", "vendor", "model", "appSystem", "appVersion"}) device.put(key, first(f, key));
        JSONObject profile = profileOf(f, user);
        JSONObject reply = new JSONObject();
        for (String key : new String[]{"name", "sex", "birthday", "avatarUrl"}) reply.put(key, profile.opt(key));
        if (user != null) reply.put("activetedUser", user.optBoolean("activated"));
        reply.put("nearRange", users.getDouble("nearRange")).put("farRange", users.getDouble("farRange"));
        JSONArray ids = profile.getJSONArray("categories"), light = new JSONArray();
        for (int i = 0; i < ids.length(); i++) light.put(new JSONObject().put("id", ids.getInt(i)));
        return reply.put("lightProducts", light);
    }

    private static JSONObject saveProfile(Map<String, List<String>> f, JSONObject user) throws JSONException {
        if (tooOld(first(f, "appVersion"))) return error(17);
        JSONObject profile = profileOf(f, user);
        for (String key : new String[]{"name", "sex", "birthday"}) {
            if (f.containsKey(key)) profile.put(key, first(f, key));
        }
        if (f.containsKey("ids")) {
            JSONArray ids = new JSONArray();
            for (String id : f.get("ids")) if (!id.isEmpty()) ids.put(Integer.parseInt(id));
            profile.put("categories", ids);
        }
        return new JSONObject();
    }

    private static JSONObject getCategories(String lang) throws JSONException {
        JSONArray list = categories.getJSONArray("categories"), products = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i), names = c.getJSONObject("name");
            products.put(new JSONObject().put("id", c.getInt("id")).put("name", names.optString(String.valueOf(lang), names.getString("en"))));
        }
        return new JSONObject().put("products", products);
    }

    // offers, actions and beacons

    private static JSONObject byId(JSONObject data, String list, int id) throws JSONException {
        JSONArray array = data.getJSONArray(list);
        for (int i = 0; i < array.length(); i++) if (array.getJSONObject(i).getInt("id") == id) return array.getJSONObject(i);
        return null;
    }

    private static JSONObject offer(int id) throws JSONException {
        return byId(offers, "offers", id);
    }

    /** Known and not past its last valid day. */
    private static boolean valid(JSONObject offer) {
        return offer != null && !LocalDate.now().isAfter(LocalDate.parse(offer.optString("validUntil", "9999-12-31")));
    }

    private static Object param(JSONObject template, String name) throws JSONException {
        JSONArray params = template.optJSONArray("messageParams");
        for (int i = 0; params != null && i < params.length(); i++) {
            if (params.getJSONObject(i).optString("templateType").equals(name)) return params.getJSONObject(i).opt("value");
        }
        return null;
    }

    /** The short form of an offer (BeaconInfo) that location reports and the map get. */
    private static JSONObject info(int id, String appType, JSONObject offer) throws JSONException {
        JSONObject info = new JSONObject().put("id", id).put("appType", appType);
        if (offer != null) {
            JSONObject t = offer.getJSONObject("template"), params = new JSONObject();
            info.put("title", t.opt("title")).put("logoUrl", t.opt("logoUrl")).put("description", t.opt("description"));
            for (String key : new String[]{"productImage", "price", "prevPrice", "currency"}) {
                if (param(t, key) != null) params.put(key, String.valueOf(param(t, key)));
            }
            info.put("params", params);
        }
        return info;
    }

    private static JSONObject scenarioAction(JSONObject json, JSONObject user) throws JSONException {
        String appType = json.optString("appType");
        if (appType.equals("locationAction")) return locationAction(json.optJSONObject("beacon"));
        if (appType.equals("finalization")) return finalization(json, user);
        return templateFetch(json.optInt("id"));
    }

    private static JSONObject beacon(JSONObject b) throws JSONException {
        JSONArray list = beacons.getJSONArray("beacons");
        for (int i = 0; b != null && i < list.length(); i++) {
            JSONObject beacon = list.getJSONObject(i);
            if (beacon.getString("uuid").equalsIgnoreCase(b.optString("uuid"))
                    && beacon.getInt("major") == b.optInt("major") && beacon.getInt("minor") == b.optInt("minor")) return beacon;
        }
        return null;
    }

    /** The actions of the zone the beacon is reported in (toRun, still valid ones) and the transitions to watch. */
    private static JSONObject locationAction(JSONObject b) throws JSONException {
        JSONArray toRun = new JSONArray(), toWatch = new JSONArray();
        JSONObject beacon = beacon(b);
        JSONObject zone = beacon == null ? null : beacon.getJSONObject("zones").optJSONObject(b.optString("distance").split(";")[0]);
        if (zone != null) {
            JSONArray run = zone.getJSONArray("toRun"), watch = zone.getJSONArray("toWatch");
            for (int i = 0; i < run.length(); i++) {
                JSONObject action = byId(offers, "actions", run.getInt(i));
                JSONObject offer = action.has("offer") ? offer(action.getInt("offer")) : null;
                if (action.has("offer") && !valid(offer)) continue;
                JSONObject info = info(action.getInt("id"), action.getString("appType"), offer);
                if (action.has("title")) info.put("title", action.get("title"));
                if (action.has("visibleNotification")) info.put("visibleNotification", action.getBoolean("visibleNotification"));
                toRun.put(info);
            }
            for (int i = 0; i < watch.length(); i++) {
                toWatch.put(new JSONObject().put("appType", "locationAction").put("paramsToObserve", new JSONObject()
                        .put("distance", watch.getString(i)).put("uuid", beacon.getString("uuid"))
                        .put("major", beacon.getInt("major")).put("minor", beacon.getInt("minor"))));
            }
        }
        return new JSONObject().put("toRun", toRun).put("toWatch", toWatch).put("clearCache", false);
    }

    /** The template of an action (or of an offer by its id), none when the offer is no longer valid. */
    private static JSONObject templateFetch(int id) throws JSONException {
        JSONObject action = byId(offers, "actions", id);
        JSONObject offer = action == null ? offer(id) : action.has("offer") ? offer(action.getInt("offer")) : null;
        JSONArray toRun = new JSONArray();
        if (valid(offer)) {
            String appType = action == null || action.getString("appType").equals("showNotification") ? "getTemplate" : action.getString("appType");
            JSONObject entry = new JSONObject().put("appType", appType).put("message", offer.getJSONObject("template"));
            if (action != null && action.has("basketId")) entry.put("basket_Id", action.getString("basketId"));
            toRun.put(entry);
        }
        return new JSONObject().put("toRun", toRun).put("toWatch", new JSONArray()).put("clearCache", false);
    }

    // baskets and orders

    private static boolean validBasket(JSONObject basket) throws JSONException {
        JSONArray products = basket.optJSONArray("products");
        for (int i = 0; products != null && i < products.length(); i++) {
            if (!valid(offer(products.getJSONObject(i).getInt("id")))) return false;
        }
        return true;
    }

    private static JSONObject newOrder(JSONObject basket, String uniqueId, JSONObject user, String status) throws JSONException {
        JSONArray list = orders.getJSONArray("orders");
        long id = 0;
        for (int i = 0; i < list.length(); i++) id = Math.max(id, list.getJSONObject(i).getLong("createdId"));
        JSONObject order = new JSONObject().put("createdId", id + 1).put("uniqueId", uniqueId).put("status", status)
                .put("basket", basket).put("user", user == null ? null : user.getString("identifier"));
        list.put(order);
        return order;
    }

    private static JSONObject confirmBasket(JSONObject basket, JSONObject user) throws JSONException {
        if (!validBasket(basket)) return error(16);
        JSONObject order = newOrder(basket, basket.optString("uniqueId"), user, "confirmed");
        return new JSONObject().put("createdId", order.getLong("createdId"));
    }

    /** Closes the device's last confirmed order (or makes a closed one) for the basket handed over at the till. */
    private static JSONObject finalization(JSONObject json, JSONObject user) throws JSONException {
        JSONObject basket = json.optJSONObject("clientBasket");
        if (basket == null) return new JSONObject();
        if (!validBasket(basket)) return error(16);
        String uniqueId = json.optString("deviceUniqueId");
        JSONArray list = orders.getJSONArray("orders");
        for (int i = list.length() - 1; i >= 0; i--) {
            JSONObject order = list.getJSONObject(i);
            if (order.optString("uniqueId").equals(uniqueId) && order.optString("status").equals("confirmed")) {
                order.put("status", "finalized").put("basket", basket);
                return new JSONObject();
            }
        }
        newOrder(basket, uniqueId, user, "finalized");
        return new JSONObject();
    }

    /** The older beacon calls on /action: discovery, actions of an entry, template of an action, finalization. */
    private static JSONObject legacyAction(JSONObject json, JSONObject user) throws JSONException {
        String appType = json.optString("appType");
        if (appType.equals("finalization")) return finalization(json, user);
        if (json.has("messageId")) {
            JSONArray toRun = templateFetch(json.getInt("messageId")).getJSONArray("toRun");
            return toRun.length() > 0 ? toRun.getJSONObject(0) : error(16);
        }
        if (appType.equals("locationAction")) {
            JSONObject beacon = beacon(json.optJSONObject("beacon"));
            JSONArray entries = new JSONArray();
            String[] zoneNames = {"far", "near", "immediate"};
            for (int z = 0; beacon != null && z < zoneNames.length; z++) {
                JSONObject zone = beacon.getJSONObject("zones").optJSONObject(zoneNames[z]);
                for (int i = 0; zone != null && i < zone.getJSONArray("toRun").length(); i++) {
                    JSONObject action = byId(offers, "actions", zone.getJSONArray("toRun").getInt(i));
                    entries.put(new JSONObject().put("id", action.getInt("id")).put("type", "in")
                            .put("distance", zoneNames[z]).put("appType", action.getString("appType")));
                }
            }
            return new JSONObject().put("anotherLocations", entries);
        }
        JSONObject action = byId(offers, "actions", json.optInt("id"));
        JSONArray list = new JSONArray();
        if (action != null) list.put(info(action.getInt("id"), action.getString("appType"), action.has("offer") ? offer(action.getInt("offer")) : null));
        return new JSONObject().put("currentLocationAction", new JSONObject().put("applicationActions", list));
    }

    // map

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** The shops within radiusKm of the point, nearest first, each with its valid offers. */
    private static JSONObject coordinates(double lat, double lng) throws JSONException {
        JSONArray list = shops.getJSONArray("shops");
        List<JSONObject> points = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject shop = list.getJSONObject(i);
            double distance = km(lat, lng, shop.getDouble("latitude"), shop.getDouble("longitude"));
            if (distance > shops.getDouble("radiusKm")) continue;
            JSONArray messages = new JSONArray(), ids = shop.getJSONArray("offers");
            for (int k = 0; k < ids.length(); k++) {
                if (valid(offer(ids.getInt(k)))) messages.put(info(ids.getInt(k), "show_template", offer(ids.getInt(k))));
            }
            if (messages.length() == 0) continue;
            points.add(new JSONObject().put("messages", messages).put("latitude", shop.getDouble("latitude"))
                    .put("longitude", shop.getDouble("longitude")).put("street", shop.getString("street"))
                    .put("city", shop.getString("city")).put("postCode", shop.getString("postCode"))
                    .put("beaconId", shop.getLong("beaconId")).put("distance", distance));
        }
        points.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
        for (JSONObject p : points) p.remove("distance");
        return new JSONObject().put("pointResponse", new JSONArray(points));
    }

    // timetable

    private static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    /** Per route of the stop, the next departures after now (OpenTripPlanner stoptimes shape). */
    private static JSONArray stopTimes(String stopId) throws JSONException {
        // No query parameter is read: OpenTripPlanner's startTime and numberOfDepartures are
        // ignored, the count comes from the seed's departures and the start is now, and only today
        // and tomorrow are searched. For example, with first 06:00, last 22:00, every 15 and
        // departures 3 at 07:20, today yields 07:30, 07:45 and 08:00, sent as 27000, 27900 and
        // 28800 seconds after serviceDay. realtimeDeparture always equals scheduledDeparture, and
        // fields OpenTripPlanner adds, such as tripId and realtime, are absent.
        JSONArray routes = new JSONArray(), list = stops.getJSONObject("stops").optJSONArray(stopId);
        long now = System.currentTimeMillis() / 1000;
        int wanted = stops.getInt("departures");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject route = list.getJSONObject(i);
            JSONArray times = new JSONArray();
            for (int day = 0; day < 2 && times.length() < wanted; day++) {
                long serviceDay = LocalDate.now().plusDays(day).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
                for (int m = minutes(route.getString("first")); m <= minutes(route.getString("last")) && times.length() < wanted; m += route.getInt("every")) {
                    if (serviceDay + m * 60L > now) {
                        times.put(new JSONObject().put("serviceDay", serviceDay).put("scheduledDeparture", m * 60).put("realtimeDeparture", m * 60));
                    }
                }
            }
            routes.put(new JSONObject().put("pattern", new JSONObject().put("id", stopId + ":" + i).put("desc", route.getString("desc"))).put("times", times));
        }
        return routes;
    }

    // geocode and Places

    private static List<JSONObject> matches(String text) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray list = places.getJSONArray("places");
        for (int i = 0; text != null && !text.trim().isEmpty() && i < list.length(); i++) {
            if (list.getJSONObject(i).getString("description").toLowerCase().contains(text.trim().toLowerCase())) found.add(list.getJSONObject(i));
        }
        return found;
    }

    /**
     * Matches a place when its description contains the trimmed address, ignoring case, and reads
     * no key. The Geocoding API parses the address, needs a key and sends many more fields than
     * formatted_address and geometry.location. A missing or blank address gives ZERO_RESULTS here,
     * where the real service answers INVALID_REQUEST.
     */
    private static JSONObject geocode(String address) throws JSONException {
        JSONArray results = new JSONArray();
        for (JSONObject place : matches(address)) {
            results.put(new JSONObject().put("formatted_address", place.getString("description")).put("geometry", new JSONObject()
                    .put("location", new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng")))));
        }
        return new JSONObject().put("results", results).put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS");
    }

    /**
     * Uses the same substring match and returns every hit, where Places Autocomplete sends at most
     * five, each with matched-substring data, and answers INVALID_REQUEST when input is missing.
     * The place_id here is "place-" plus the description's hash code, so no Places lookup can
     * resolve it.
     */
    private static JSONObject predictions(String input) throws JSONException {
        JSONArray predictions = new JSONArray();
        for (JSONObject place : matches(input)) {
            predictions.put(new JSONObject().put("description", place.getString("description")).put("place_id", "place-" + place.getString("description").hashCode()));
        }
        return new JSONObject().put("predictions", predictions).put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS");
    }
}
