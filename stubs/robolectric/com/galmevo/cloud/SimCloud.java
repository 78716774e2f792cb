package com.galmevo.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the vendor's cloud HTTP servers (tests and tries only), served on this machine:
 * password retrieval (/cgi-bin/linkuser), file uploads (/InternalApi/WujiaApp/DataStore: feedback,
 * detect logs), crash upload (/post.php), the lamp shop (/managecgi/app/auth, product_list,
 * binary_stream_read_image), the air conditioner share data (/cgi-bin/wu_report_srv/
 * get_share_element, /share/*.html). It answers from its own data (accounts.txt, lamps.json) and
 * keeps what it is sent (uploads, sent mails). {@link #start()} listens on 127.0.0.1 and sets the
 * setting "galmevo.cloud.server" that points the app's cloud URLs at it.
 */
public class SimCloud {
    public static final String SETTING = "galmevo.cloud.server";
    /** The shared secret the upload URLs are signed with (nonce + timestamp + secret, MD5). */
    public static final String UPLOAD_SECRET = "YOUR_UPLOAD_SHARED_SECRET";
    /** Seconds a user must wait between two password retrievals. */
    public static final int RETRIEVE_INTERVAL_S = 60;

    /** An account of the cloud. */
    public static class Account {
        public final String mUser;
        public String mPassword;
        /** Bound e-mail, null if none. */
        public String mEmail;

        Account(String user, String password, String email) {
            mUser = user;
            mPassword = password;
            mEmail = email;
        }
    }

    /** A mail the cloud sent. */
    public static class Mail {
        public final String mTo;
        public final String mSubject;
        public final String mBody;

        Mail(String to, String subject, String body) {
            mTo = to;
            mSubject = subject;
            mBody = body;
        }
    }

    /** A file the cloud received. */
    public static class Upload {
        /** The directories and name from the URL, e.g. app_feedback/android/x.zip. */
        public final String mPath;
        public final byte[] mData;

        Upload(String path, byte[] data) {
            mPath = path;
            mData = data;
        }
    }

    private static SimCloud sInstance;

    private final Map<String, Account> mAccounts = new LinkedHashMap<>();
    private final List<Mail> mOutbox = new ArrayList<>();
    private final List<Upload> mUploads = new ArrayList<>();
    private final Map<String, Long> mLastRetrieve = new HashMap<>();
    private final Map<String, String> mLampTokens = new HashMap<>();
    private final Random mRandom = new Random();
    private String mLampsJson;
    private HttpServer mServer;

    /** Starts the servers once and points the app at them; returns the cloud. */
    public static synchronized SimCloud start() {
        if (sInstance == null) {
            sInstance = new SimCloud();
            sInstance.load();
            sInstance.listen();
        }
        System.setProperty(SETTING, sInstance.baseUrl());
        return sInstance;
    }

    /** Forgets what it was sent and reloads its data (between tests); it keeps listening. */
    public static synchronized void reset() {
        if (sInstance != null) {
            synchronized (sInstance) {
                sInstance.mAccounts.clear();
                sInstance.mOutbox.clear();
                sInstance.mUploads.clear();
                sInstance.mLastRetrieve.clear();
                sInstance.mLampTokens.clear();
                sInstance.load();
            }
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public synchronized Account account(String user) {
        return mAccounts.get(user);
    }

    /** The user logged in on the phone: the first account. */
    public synchronized Account currentUser() {
        return mAccounts.values().iterator().next();
    }

    /** The e-mail bound to an account, which no other account may hold. */
    public synchronized boolean bindEmail(String user, String email) {
        for (Account account : mAccounts.values()) {
            if (email.equalsIgnoreCase(account.mEmail) && !account.mUser.equals(user)) {
                return false;
            }
        }
        mAccounts.get(user).mEmail = email;
        return true;
    }

    /** The account holding this e-mail, null if none. */
    public synchronized Account byEmail(String email) {
        for (Account account : mAccounts.values()) {
            if (email.equalsIgnoreCase(account.mEmail)) {
                return account;
            }
        }
        return null;
    }

    public synchronized void sendMail(String to, String subject, String body) {
        mOutbox.add(new Mail(to, subject, body));
    }

    public synchronized List<Mail> outbox() {
        return new ArrayList<>(mOutbox);
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(mUploads);
    }

    // ------------------------------------------------------------------ servers

    private void listen() {
        try {
            mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen", e);
        }
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newFixedThreadPool(2, r -> {
            Thread t = new Thread(r, "sim-cloud");
            t.setDaemon(true);
            return t;
        }));
        // the server's dispatcher thread takes the daemon state of the thread that starts it
        Thread starter = new Thread(mServer::start, "sim-cloud-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            }
            if ("/cgi-bin/linkuser".equals(path)) {
                reply(exchange, 200, "application/json", linkUser(params));
            } else if ("/InternalApi/WujiaApp/DataStore".equals(path)) {
                reply(exchange, 200, "application/json", dataStore(params, fileOf(type, body)));
            } else if ("/post.php".equals(path)) {
                reply(exchange, 200, "text/plain", crash(params, fileOf(type, body)));
            } else if ("/managecgi/app/auth".equals(path)) {
                reply(exchange, 200, "application/json", lampAuth(params));
            } else if ("/managecgi/app/product_list".equals(path)) {
                reply(exchange, 200, "application/json", lampList(params));
            } else if ("/managecgi/app/binary_stream_read_image".equals(path)) {
                byte[] img = lampImage(params);
                replyBytes(exchange, img == null ? 403 : 200, "image/png", img == null ? new byte[0] : img);
            } else if ("/cgi-bin/wu_report_srv/get_share_element".equals(path)) {
                reply(exchange, 200, "application/json", shareElement(params));
            } else if (path.startsWith("/share/") && path.endsWith(".html")) {
                reply(exchange, 200, "text/html", "<html><body><h1>" + path.substring(7) + "</h1></body></html>");
            } else {
                reply(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /** Password retrieval: a new password mailed to the account's bound e-mail. */
    private synchronized String linkUser(Map<String, String> p) {
        String user = p.get("user_name");
        String email = p.get("contacts");
        if (isEmpty(user) || isEmpty(email) || !"0".equals(p.get("type")) || !"resetpasswd".equals(p.get("mode"))) {
            return result(1, "parameter error");
        }
        Account account = mAccounts.get(user);
        if (account == null || !email.equalsIgnoreCase(account.mEmail)) {
            return result(2, "user not bound to this e-mail");
        }
        long now = System.currentTimeMillis();
        Long last = mLastRetrieve.get(user);
        if (last != null && now - last < RETRIEVE_INTERVAL_S * 1000L) {
            return result(3, "too often");
        }
        mLastRetrieve.put(user, now);
        account.mPassword = String.valueOf(100000 + mRandom.nextInt(900000));
        boolean zh = "0".equals(p.get("language"));
        sendMail(account.mEmail, (zh ? "密码重置 - " : "Password reset - ") + p.get("app_name"),
                (zh ? "账号 " : "Account ") + user + (zh ? " 的新密码: " : " new password: ") + account.mPassword);
        JSONObject reply = new JSONObject();
        reply.put("result", 0);
        reply.put("user_name", user);
        return reply.toJSONString();
    }

    /** Upload (action=post) or fetch (action=get) of a file, the URL signed with the shared secret. */
    private synchronized String dataStore(Map<String, String> p, byte[] file) {
        String sign = md5(p.get("nonce") + p.get("timestamp") + UPLOAD_SECRET);
        if (!sign.equalsIgnoreCase(p.get("sign"))) {
            return error("bad sign");
        }
        StringBuilder path = new StringBuilder();
        int dirs = parseInt(p.get("dircount"));
        for (int i = 1; i <= dirs; i++) {
            path.append(p.get("dir" + i)).append('/');
        }
        String name = p.get("name");
        if (isEmpty(name)) {
            return error("no name");
        }
        path.append(name);
        if ("post".equals(p.get("action"))) {
            if (file == null || file.length == 0) {
                return error("empty file");
            }
            mUploads.add(new Upload(path.toString(), file));
        } else if (findUpload(path.toString()) == null) {
            return error("no such file");
        }
        JSONObject reply = new JSONObject();
        reply.put("result", "true");
        reply.put("url", "/files/" + path);
        reply.put("file_stamptime", System.currentTimeMillis() / 1000);
        return reply.toJSONString();
    }

    private synchronized String crash(Map<String, String> p, byte[] file) {
        if (file == null || file.length == 0) {
            return "fail";
        }
        mUploads.add(new Upload("crash/" + System.currentTimeMillis() + ".log", file));
        return "ok";
    }

    private synchronized String lampAuth(Map<String, String> p) {
        JSONObject reply = new JSONObject();
        String uuid = p.get("uuid");
        if (!"token_request".equals(p.get("com_galmevo_lampshow")) || isEmpty(uuid)) {
            reply.put("result", "fail");
            return reply.toJSONString();
        }
        String token = md5(uuid + mRandom.nextLong());
        mLampTokens.put(uuid, token);
        reply.put("result", "success");
        reply.put("token", token);
        return reply.toJSONString();
    }

    private synchronized boolean lampAuthorised(Map<String, String> p) {
        String token = mLampTokens.get(p.get("uuid"));
        return token != null && token.equals(p.get("auth_token"));
    }

    private synchronized String lampList(Map<String, String> p) {
        JSONObject reply = new JSONObject();
        if (!lampAuthorised(p) || !"lamp".equals(p.get("product"))) {
            reply.put("result", "fail");
            return reply.toJSONString();
        }
        reply.put("result", "success");
        reply.put("product_list", JSONArray.parseArray(mLampsJson));
        return reply.toJSONString();
    }

    /** An image of the shop, a plain coloured square per path; null if not allowed or unknown. */
    private synchronized byte[] lampImage(Map<String, String> p) {
        String url = p.get("url");
        if (!lampAuthorised(p) || url == null || !mLampsJson.contains("\"" + url + "\"")) {
            return null;
        }
        return png(32, 32, 0xff000000 | (url.hashCode() & 0xffffff));
    }

    private synchronized String shareElement(Map<String, String> p) {
        JSONObject reply = new JSONObject();
        if (isEmpty(p.get("sn")) || isEmpty(p.get("key"))) {
            reply.put("result", "fail");
            return reply.toJSONString();
        }
        reply.put("title", "My air conditioner this week");
        reply.put("content", "Device " + p.get("sn") + " saved energy this week.");
        reply.put("picture", baseUrl() + "/share/picture.png");
        return reply.toJSONString();
    }

    // ------------------------------------------------------------------ helpers

    private Upload findUpload(String path) {
        for (Upload upload : mUploads) {
            if (upload.mPath.equals(path)) {
                return upload;
            }
        }
        return null;
    }

    /** The file of a multipart form (its first part), or the raw body. */
    private static byte[] fileOf(String type, byte[] body) {
        if (type == null || !type.startsWith("multipart/")) {
            return body;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary));
        int end = text.indexOf("\r\n" + boundary, start);
        if (start < 0 || end < 0) {
            return new byte[0];
        }
        return text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private void load() {
        for (String line : readText("accounts.txt").split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] c = line.split("\\s+");
            mAccounts.put(c[0], new Account(c[0], c[1], "-".equals(c[2]) ? null : c[2]));
        }
        mLampsJson = JSONArray.parseArray(readText("lamps.json")).toJSONString();
    }

    private static String readText(String name) {
        String resource = "com/galmevo/cloud/" + name;
        try (InputStream in = open(resource)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }

    private static InputStream open(String resource) throws IOException {
        InputStream in = SimCloud.class.getClassLoader().getResourceAsStream(resource);
        return in != null ? in : new FileInputStream(new File("stubs/robolectric/" + resource));
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                // a pair that is not encoded well is left out
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String type, String text) throws IOException {
        replyBytes(exchange, code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void replyBytes(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static String result(int code, String desc) {
        JSONObject reply = new JSONObject();
        reply.put("result", code);
        reply.put("errordesc", desc);
        return reply.toJSONString();
    }

    private static String error(String desc) {
        JSONObject reply = new JSONObject();
        reply.put("result", "false");
        reply.put("error", desc);
        return reply.toJSONString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A PNG of one colour. */
    static byte[] png(int width, int height, int argb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < height; y++) {
                    z.write(0);
                    for (int x = 0; x < width; x++) {
                        z.write(argb >> 16);
                        z.write(argb >> 8);
                        z.write(argb);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, width);
            writeInt(ihdr, height);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(png, "IHDR", ihdr.toByteArray());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
