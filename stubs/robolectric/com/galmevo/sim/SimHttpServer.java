package com.galmevo.sim;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for cloud HTTP services of the community part (tests and tries only): a small HTTP
 * server on this machine (127.0.0.1, a free port) with
 * <ul>
 * <li>the home types: GET /cgi-bin/homequery?mode=hometype&amp;lang=1|2 answers the JSON list the
 * create-home page offers, [{"id":..,"name":..,"label":[..]}]; another mode is refused (400).
 * The app's cloud setting "galmevo.cloud.server" (aprivate CloudUrl) points its home-type URL at
 * the server given, e.g. this one's base of {@link #homeTypeUrl()};</li>
 * <li>the login authorization of a device or web page (its QR code carries the URL):
 * GET /h5/auth?sn=..&amp;result=ok|refuse&amp;key=.. answers {"code":0} for a key made by
 * {@link #newAuthKey}, 25 for an expired one, 1 for an unknown one;</li>
 * <li>the firmware images the device library's upgrade info points at (SimFirmware).</li>
 * </ul>
 */
public class SimHttpServer {
    public static final String PATH = "/cgi-bin/homequery";
    public static final String AUTH_PATH = "/h5/auth";
    public static final int AUTH_OK = 0;
    public static final int AUTH_UNKNOWN_KEY = 1;
    public static final int AUTH_EXPIRED = 25;

    private static final String HOME_TYPES = "["
            + "{\"id\":1,\"name\":\"Apartment\",\"label\":[\"Living room\",\"Bedroom\",\"Kitchen\"]},"
            + "{\"id\":2,\"name\":\"Villa\",\"label\":[\"Living room\",\"Garden\",\"Garage\",\"Study\"]},"
            + "{\"id\":3,\"name\":\"Office\",\"label\":[\"Meeting room\",\"Hall\"]}"
            + "]";

    private static SimHttpServer sServer;

    private final Map<String, Boolean> mAuthKeys = new ConcurrentHashMap<>();

    private final HttpServer mServer;

    /** Starts the server once per JVM and returns it. */
    public static synchronized SimHttpServer start() throws IOException {
        if (sServer == null) {
            sServer = new SimHttpServer();
        }
        return sServer;
    }

    private SimHttpServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String types = homeTypes(exchange.getRequestURI().getQuery());
                reply(exchange, types != null ? 200 : 400, types != null ? types : "{\"error\":\"bad mode\"}");
            }
        });
        mServer.createContext(AUTH_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = "&" + exchange.getRequestURI().getQuery() + "&";
                int code = AUTH_UNKNOWN_KEY;
                for (Map.Entry<String, Boolean> key : mAuthKeys.entrySet()) {
                    if (query.contains("&key=" + key.getKey() + "&")) {
                        code = key.getValue() ? AUTH_OK : AUTH_EXPIRED;
                        // a key is used once
                        mAuthKeys.put(key.getKey(), false);
                    }
                }
                reply(exchange, 200, "{\"code\":" + code + "}");
            }
        });
        // firmware images of the device library's upgrade info (SimFirmware): GET /fw/<sn>.bin
        mServer.createContext(SimFirmware.PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] image = SimFirmware.image(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(image != null ? 200 : 404, image != null ? image.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (image != null) {
                        out.write(image);
                    }
                }
            }
        });
        mServer.setExecutor(null);
        mServer.start();
    }

    /** The answer of the home-type service to a query, null for a query it refuses. */
    public static String homeTypes(String query) {
        return query != null && ("&" + query + "&").contains("&mode=hometype&") ? HOME_TYPES : null;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The home-type service's URL on this machine, e.g. http://127.0.0.1:41234/cgi-bin/homequery. */
    public String homeTypeUrl() {
        return baseUrl() + PATH;
    }

    /** The URL a device's authorization QR code carries for sn (the app appends result and key). */
    public String authUrl(long sn) {
        return baseUrl() + AUTH_PATH + "?sn=" + sn;
    }

    /** A key the authorization service accepts once. */
    public String newAuthKey() {
        String key = Long.toHexString(Double.doubleToLongBits(Math.random()));
        mAuthKeys.put(key, true);
        return key;
    }

    /** http://127.0.0.1:port of this server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }
}
