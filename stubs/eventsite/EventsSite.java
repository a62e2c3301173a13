/*
 * Stand-in for the community events site's API, which can't be had here: a small working server
 * on loopback (the JDK's com.sun.net.httpserver) with only the endpoints and fields that the app
 * uses. Its members, chapters, events and first registrations come from events-site.json beside
 * it. It checks email and password, issues and checks access tokens (X-Access-Token), and keeps
 * each member's registrations in memory, adding and removing them.
 */
package eventsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsSite {

    static final Pattern EVENT = Pattern.compile("/events/(\\d+)\\.json");
    static final Pattern REGISTRATIONS = Pattern.compile("/events/(\\d+)/event_registrations(?:/(\\d+))?");

    final HttpServer server;
    final JSONObject data;
    final JSONArray registrations;
    final Map<String, Integer> tokens = new HashMap<>();   // access token -> member id
    int lastRegistrationId;

    /** Starts the site on 127.0.0.1 at the given port, or a free one for 0. */
    public EventsSite(int port) throws IOException {
        try (InputStream in = EventsSite.class.getResourceAsStream("events-site.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            registrations = data.getJSONArray("registrations");
            for (int i = 0; i < registrations.length(); i++)
                lastRegistrationId = Math.max(lastRegistrationId, registrations.getJSONObject(i).getInt("id"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Integer member = tokens.get(exchange.getRequestHeaders().getFirst("X-Access-Token"));
        Matcher event = EVENT.matcher(path);
        Matcher registration = REGISTRATIONS.matcher(path);
        int status = 200;
        Object answer;
        try {
            if (method.equals("GET") && path.equals("/upcoming.json")) {
                answer = upcoming();
            } else if (method.equals("POST") && path.equals("/api/authenticate")) {
                answer = authenticate(form(body));
                if (answer == null) {
                    status = 401;
                    answer = error("Invalid email or password");
                }
            } else if (member == null && (path.startsWith("/api/") || registration.matches())) {
                status = 401;
                answer = error("Not authenticated");
            } else if (method.equals("GET") && path.equals("/api/is_authenticated")) {
                answer = new JSONObject().put("authenticated", true);
            } else if (method.equals("GET") && path.equals("/api/user/registrations")) {
                answer = registrationsOf(member);
            } else if (method.equals("GET") && event.matches() && event(event.group(1)) != null) {
                answer = event(event.group(1));
            } else if (method.equals("POST") && registration.matches() && registration.group(2) == null
                    && event(registration.group(1)) != null) {
                JSONObject eventObject = event(registration.group(1));
                if (!eventObject.getBoolean("accepting_registration")) {
                    status = 422;
                    answer = error("Registration is not open");
                } else if (registrationOf(member, eventObject.getInt("id"), 0) != null) {
                    status = 422;
                    answer = error("Already registered");
                } else {
                    status = 201;
                    answer = register(member, eventObject.getInt("id"),
                            new JSONObject(body).getJSONObject("event_registration"));
                }
            } else if (method.equals("DELETE") && registration.matches() && registration.group(2) != null
                    && unregister(member, Integer.parseInt(registration.group(1)), Integer.parseInt(registration.group(2)))) {
                answer = new JSONObject().put("id", Integer.parseInt(registration.group(2)));
            } else {
                status = 404;
                answer = error("Not found");
            }
        } catch (JSONException e) {
            status = 400;
            answer = error("Bad request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Every event, with its chapter's name and the count of its stored registrations. */
    JSONArray upcoming() throws JSONException {
        JSONArray events = data.getJSONArray("events");
        JSONArray chapters = data.getJSONArray("chapters");
        JSONArray list = new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            String chapter = "";
            for (int c = 0; c < chapters.length(); c++)
                if (chapters.getJSONObject(c).getInt("id") == event.getInt("chapter_id"))
                    chapter = chapters.getJSONObject(c).getString("name");
            int count = 0;
            for (int r = 0; r < registrations.length(); r++)
                if (registrations.getJSONObject(r).getInt("event_id") == event.getInt("id")) count++;
            list.put(new JSONObject()
                    .put("id", event.getInt("id"))
                    .put("name", event.getString("name"))
                    .put("description", event.getString("description"))
                    .put("chapter_id", event.getInt("chapter_id"))
                    .put("chapter", chapter)
                    .put("registration_count", count)
                    .put("start_time", event.getString("start_time"))
                    .put("end_time", event.getString("end_time")));
        }
        return list;
    }

    /** A new access token for a member whose email and password match, else null. */
    JSONObject authenticate(Map<String, String> form) throws JSONException {
        JSONArray members = data.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            if (m.getString("email").equalsIgnoreCase(String.valueOf(form.get("email")))
                    && m.getString("password").equals(form.get("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, m.getInt("id"));
                return new JSONObject().put("access_token", token);
            }
        }
        return null;
    }

    JSONObject event(String id) throws JSONException {
        JSONArray events = data.getJSONArray("events");
        for (int i = 0; i < events.length(); i++)
            if (String.valueOf(events.getJSONObject(i).getInt("id")).equals(id)) return events.getJSONObject(i);
        return null;
    }

    JSONArray registrationsOf(int member) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < registrations.length(); i++) {
            JSONObject r = registrations.getJSONObject(i);
            if (r.getInt("user_id") == member)
                list.put(new JSONObject().put("id", r.getInt("id")).put("event_id", r.getInt("event_id")));
        }
        return list;
    }

    /** The member's registration for the event, with the given id unless that is 0. */
    JSONObject registrationOf(int member, int eventId, int id) throws JSONException {
        for (int i = 0; i < registrations.length(); i++) {
            JSONObject r = registrations.getJSONObject(i);
            if (r.getInt("user_id") == member && r.getInt("event_id") == eventId && (id == 0 || r.getInt("id") == id))
                return r;
        }
        return null;
    }

    JSONObject register(int member, int eventId, JSONObject input) throws JSONException {
        JSONObject r = new JSONObject()
                .put("id", ++lastRegistrationId)
                .put("event_id", eventId)
                .put("user_id", member)
                .put("visible", input.optString("visible"))
                .put("gov_id_type", input.optString("gov_id_type"))
                .put("gov_id_number", input.optString("gov_id_number"));
        registrations.put(r);
        return r;
    }

    /** Removes the member's registration with that id for the event; false when there is none. */
    boolean unregister(int member, int eventId, int id) throws JSONException {
        JSONObject r = registrationOf(member, eventId, id);
        for (int i = 0; r != null && i < registrations.length(); i++)
            if (registrations.getJSONObject(i) == r) {
                registrations.remove(i);
                return true;
            }
        return false;
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2)
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return form;
    }

    static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
