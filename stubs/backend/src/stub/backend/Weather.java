// Weather API stand-in: the app's weather service (Moji weather on the Aliyun API market) is outside; this
// answers its three calls from weather.json. See the class comment.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

/**
 * Stand-in for the weather API that ConveniceServiceFragment calls: POST
 * http://aliv18.data.moji.com/whapi/json/alicityweather/{condition, forecast15days, aqi} with the
 * form field cityId and the header "Authorization: APPCODE &lt;code&gt;". That host is outside, so
 * the app is pointed here through the JVM's standard HTTP proxy setting: http.proxyHost=127.0.0.1
 * and http.proxyPort=the backend's port (OkHttp's default ProxySelector honours them; 127.0.0.1
 * itself stays direct through the default http.nonProxyHosts). The backend hands every request for
 * that host to this class, which answers from weather.json (next to data.json) in the API's reply
 * shape {"code":0, "data":{"city":…, "condition"|"forecast"|"aqi":…}, "msg":"success", "rc":…}.
 * The forecast's predictDate runs from today. A request without an APPCODE is refused as the API
 * gateway does (HTTP 401, empty body); an unknown cityId gets code 1.
 */
final class Weather {
    static final String HOST = "aliv18.data.moji.com";
    private static final String PREFIX = "/whapi/json/alicityweather/";

    private final JsonObject cities;

    Weather(File file) throws IOException {
        JsonObject root = JsonParser.parseString(
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        cities = root.getAsJsonObject("cities");
    }

    /** Whether the request is for the weather API's host (it came through the proxy setting). */
    static boolean asked(HttpExchange ex) {
        String host = ex.getRequestURI().getHost();
        if (host == null) {
            host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        }
        return HOST.equalsIgnoreCase(host);
    }

    void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("APPCODE ") || auth.substring(8).trim().isEmpty()) {
            ex.getResponseHeaders().set("X-Ca-Error-Message", "Invalid AppCode");
            reply(ex, 401, new byte[0], path, "no APPCODE");
            return;
        }
        String api = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
        String key = api.equals("condition") ? "condition" : api.equals("aqi") ? "aqi"
                : api.equals("forecast15days") ? "forecast" : null;
        if (key == null || !"POST".equals(ex.getRequestMethod())) {
            reply(ex, 404, new byte[0], path, "no such API");
            return;
        }
        String cityId = form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), "cityId");
        JsonObject city = cityId == null ? null : cities.getAsJsonObject(cityId);
        JsonObject out = new JsonObject();
        if (city == null) {
            out.addProperty("code", 1);
            out.addProperty("msg", "cityId error");
        } else {
            JsonObject data = new JsonObject();
            data.add("city", city.get("city").deepCopy());
            JsonElement value = city.get(key).deepCopy();
            if (key.equals("forecast")) {
                LocalDate day = LocalDate.now();
                for (JsonElement d : value.getAsJsonArray()) {
                    d.getAsJsonObject().addProperty("predictDate", day.toString());
                    day = day.plusDays(1);
                }
            }
            data.add(key, value);
            out.addProperty("code", 0);
            out.add("data", data);
            out.addProperty("msg", "success");
        }
        JsonObject rc = new JsonObject();
        rc.addProperty("c", city == null ? 1 : 0);
        rc.addProperty("p", city == null ? "cityId error" : "success");
        out.add("rc", rc);
        reply(ex, 200, out.toString().getBytes(StandardCharsets.UTF_8), path, "cityId=" + cityId);
    }

    private static String form(String body, String name) throws IOException {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, byte[] body, String path, String about) throws IOException {
        System.out.println("[weather] " + ex.getRequestMethod() + " " + path + " " + about + " -> " + status + " "
                + new String(body, StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
