/*
 * A small working replacement of the app's weather API server, for runs and tests here.
 * It serves the GET endpoints that api/ReqUtil.kt calls under /api/ on a loopback port,
 * answering {"status": 0|100, "message": ..., "result": ...} from weather-data.json beside it.
 * Daily dates and week days are computed from today; daily-track visits are kept in memory.
 * Run: java -Dweather.api.port=8080 weatherapi.WeatherApiServer (port 0 picks a free one).
 */
package weatherapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WeatherApiServer {
    static final int STATUS_SUCCESS = 0;
    static final int STATUS_FAILURE = 100;
    private static final String NO_DATA = "暂无该城市的天气数据";
    private static final String[] WEEK_DAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd");

    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNode data;
    private final HttpServer server;
    private final List<Map<String, String>> dailyTracks = Collections.synchronizedList(new ArrayList<>());

    private WeatherApiServer(int port) throws IOException {
        try (InputStream in = WeatherApiServer.class.getResourceAsStream("weather-data.json")) {
            if (in == null) throw new IOException("weather-data.json not found on the class path");
            data = mapper.readTree(in);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static WeatherApiServer start(int port) {
        try {
            return new WeatherApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getDomain() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The daily-track visits recorded so far, each the query parameters it was sent. */
    public List<Map<String, String>> getDailyTracks() {
        synchronized (dailyTracks) {
            return Collections.unmodifiableList(new ArrayList<>(dailyTracks));
        }
    }

    public static void main(String[] args) {
        WeatherApiServer s = start(Integer.getInteger("weather.api.port", 8080));
        System.out.println(s.getDomain());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            ObjectNode body = answer(ex.getRequestURI().getPath().substring("/api/".length()), q);
            int code = body == null ? 404 : 200;
            if (body == null) body = failure("未知接口");
            byte[] bytes = mapper.writeValueAsBytes(body);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            ex.close();
        }
    }

    private ObjectNode answer(String endpoint, Map<String, String> q) {
        switch (endpoint) {
            case "search-location": {
                String name = q.get("name");
                if (name == null) return failure("缺少参数 name");
                ArrayNode found = mapper.createArrayNode();
                for (JsonNode c : data.path("cities")) {
                    if (c.path("name").asText().contains(name)) {
                        found.addObject().put("name", c.path("name").asText()).put("adcode", c.path("adcode").asText());
                    }
                }
                return success(found);
            }
            case "weather-v2":
            case "weather-hourly":
            case "suggestions-v2": {
                String city = q.get("city");
                if (city == null) return failure("缺少参数 city");
                JsonNode c = findCity(city);
                if (c == null) return failure(NO_DATA);
                if (endpoint.equals("weather-hourly")) return success(c.path("hourly"));
                if (endpoint.equals("suggestions-v2")) return success(c.path("suggestions"));
                ArrayNode days = mapper.createArrayNode();
                LocalDate today = LocalDate.now();
                int i = 0;
                for (JsonNode d : c.path("daily")) {
                    LocalDate day = today.plusDays(i++);
                    ObjectNode entry = d.deepCopy();
                    entry.put("date", day.format(DATE));
                    entry.put("weekDate", WEEK_DAYS[day.getDayOfWeek().getValue() - 1]);
                    days.add(entry);
                }
                return success(days);
            }
            case "pr-info-v4":
                return success(data.path("promotion"));
            case "daily-track": {
                if (q.get("uuid") == null) return failure("缺少参数 uuid");
                if (q.get("firstLaunchDate") == null) return failure("缺少参数 firstLaunchDate");
                dailyTracks.add(Collections.unmodifiableMap(q));
                return success(null);
            }
            default:
                return null;
        }
    }

    /** The city whose name equals the given one, either side with or without its trailing 市. */
    private JsonNode findCity(String name) {
        String key = stripShi(name.trim());
        for (JsonNode c : data.path("cities")) {
            if (stripShi(c.path("name").asText()).equals(key)) return c;
        }
        return null;
    }

    private static String stripShi(String s) {
        return s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
    }

    private ObjectNode success(JsonNode result) {
        ObjectNode o = mapper.createObjectNode().put("status", STATUS_SUCCESS).put("message", "ok");
        if (result != null) o.set("result", result);
        return o;
    }

    private ObjectNode failure(String message) {
        return mapper.createObjectNode().put("status", STATUS_FAILURE).put("message", message);
    }

    /** Query parameters decoded as UTF-8; a blank value counts as missing. */
    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!k.isEmpty() && !v.trim().isEmpty()) q.put(k, v);
        }
        return q;
    }
}
