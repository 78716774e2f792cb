package com.galmevo.lnkg;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.sim.SimCloud;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the linkage servers (tests and tries only), served on this machine (127.0.0.1, a
 * free port):
 * <ul>
 * <li>GET /lnkg/&lt;file&gt;: the manifests, templates and template images the linkage sync
 * downloads, read from server/ beside this class (manifest_v1.json, manifest_v2.json,
 * module_1.json, icon_*.png; ${server} in a JSON file stands for this server's address);</li>
 * <li>GET /cgi-bin/homequery: the widget and launcher service. mode=querylinkage lists the scenes
 * of home_id, mode=execlinkage runs rule_id there. A stale key answers {"result":1} (the app then
 * asks the library for new widget info), an unknown home, user or rule {"result":2}, otherwise
 * {"result":0} (with "linkage" for a query).</li>
 * </ul>
 * {@link #start()} sets the setting {@link LnkgServerUrl#KEY_SERVER} that points the app's
 * linkage URLs at it.
 */
public final class SimLnkgServer {
    private static final String FILES = "com/galmevo/lnkg/server/";

    private static SimLnkgServer sServer;

    private final HttpServer mServer;

    public static synchronized SimLnkgServer start() {
        if (sServer == null) {
            try {
                sServer = new SimLnkgServer();
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the linkage server", e);
            }
        }
        System.setProperty(LnkgServerUrl.KEY_SERVER, sServer.base());
        return sServer;
    }

    private SimLnkgServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/lnkg/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/lnkg/".length());
            byte[] file = name.matches("[a-z0-9_]+\\.(json|png)") ? read(name) : null;
            if (file != null && name.endsWith(".json")) {
                // files name their own images as ${server}/lnkg/...
                file = new String(file, StandardCharsets.UTF_8).replace("${server}", base())
                        .getBytes(StandardCharsets.UTF_8);
            }
            reply(exchange, file == null ? 404 : 200, file == null ? "{}".getBytes(StandardCharsets.UTF_8) : file);
        });
        mServer.createContext("/cgi-bin/homequery", exchange -> {
            JSONObject answer = homeQuery(params(exchange.getRequestURI().getRawQuery()));
            reply(exchange, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8));
        });
        mServer.setExecutor(null);
        mServer.start();
    }

    private static JSONObject homeQuery(Map<String, String> prms) {
        JSONObject answer = new JSONObject();
        SimLinkage linkage = SimLinkage.get();
        String mode = prms.get("mode");
        if (!"querylinkage".equals(mode) && !"execlinkage".equals(mode)) {
            answer.put("result", -1);
            return answer;
        }
        if (!linkage.isWidgetKey(prms.get("key"))) {
            answer.put("result", 1);
            return answer;
        }
        int homeId = toInt(prms.get("home_id"));
        SimCloud.Home home = SimCloud.get().home(homeId);
        if (home == null || home.mId != homeId || toInt(prms.get("user_id")) != SimCloud.get().user().mId
                || linkage.home(homeId) == null) {
            answer.put("result", 2);
            return answer;
        }
        if ("querylinkage".equals(mode)) {
            answer.put("result", 0);
            answer.put("linkage", linkage.widgetScenes(homeId));
            return answer;
        }
        SimLinkage.Rule rule = linkage.rule(homeId, toInt(prms.get("rule_id")));
        if (rule == null) {
            answer.put("result", 2);
            return answer;
        }
        linkage.exec(homeId, rule.mId);
        answer.put("result", 0);
        return answer;
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> prms = new HashMap<>();
        if (query == null) {
            return prms;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                prms.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return prms;
    }

    /** Classpath resource, else the file below the project directory. */
    private static byte[] read(String name) throws IOException {
        InputStream in = SimLnkgServer.class.getClassLoader().getResourceAsStream(FILES + name);
        if (in == null) {
            File file = new File("stubs/robolectric/" + FILES + name);
            if (!file.isFile()) {
                return null;
            }
            in = new FileInputStream(file);
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = input.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", status == 200 && body.length > 3 && body[1] == 'P'
                ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A linkage file's URL on this machine, e.g. http://127.0.0.1:41234/lnkg/manifest_v2.json. */
    public String url(String file) {
        return base() + "/lnkg/" + file;
    }

    /** The widget service's host and port, as the library gives it (the domain name). */
    public String hostAndPort() {
        return "127.0.0.1:" + mServer.getAddress().getPort();
    }

    private String base() {
        return "http://" + hostAndPort();
    }
}
