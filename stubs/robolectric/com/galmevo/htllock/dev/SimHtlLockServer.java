package com.galmevo.htllock.dev;

import com.galmevo.history.SimHistory;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.DevStateInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the server the HTL lock's gateway is connected to (tests only): a small HTTP server
 * on this machine (127.0.0.1, a free port) that keeps the records an HTL lock sent it while the
 * gateway kept none of them, and answers GET /cgi-bin/alarm_history?sn=..&amp;from=..&amp;to=..&amp;act=..:
 * act 1 the index range of the lock's records stamped from..to,
 * {"ret":0,"sn":..,"minIndex":..,"maxIndex":..}; act 2 its records of index from..to,
 * {"ret":0,"sn":..,"items":[{"index":..,"timeStamp":..,"type":..,"value":..}]}; ret 1 when it
 * has none. The gateway of an HTL lock (ext 49) reports it as the server it is connected to
 * ("127.0.0.1:port", network state mServerDoName).
 */
public final class SimHtlLockServer {
    private static final String PATH = "/cgi-bin/alarm_history";
    private static final int EXT_HTL_LOCK = 49;

    private static HttpServer sServer;
    /** sn -> records: index, time, the lock's event code, value */
    private static final Map<Long, List<int[]>> sRecords = new ConcurrentHashMap<>();

    private SimHtlLockServer() {
    }

    /**
     * The lock records an event (its code as the server keeps it, e.g. 0x1a low battery) that only
     * the server gets: the lock's history index is used, the gateway keeps nothing.
     */
    public static void recordOnServer(long sn, int type, int value) {
        SimModel model = SimModel.get();
        synchronized (model) {
            SimDevice dev = model.bySn(sn);
            SimHistory.Rec rec = SimHistory.add(dev, 0, 0, 0, 0);
            SimHistory.state(dev).mRecs.remove(rec);
            // stamped on the clock the app asks the server by (its System.currentTimeMillis)
            int time = (int) (System.currentTimeMillis() / 1000);
            sRecords.computeIfAbsent(sn, k -> new ArrayList<>()).add(new int[]{rec.mIndex, time, type, value});
        }
    }

    /** Filler: the server name in the state of a gateway with an HTL lock. */
    static boolean fill(SimModel model, SimDevice dev, Object data) {
        if (!(data instanceof DevStateInfo) || ((DevStateInfo) data).mNetworkState == null) {
            return false;
        }
        for (SimDevice slave : model.devices()) {
            if (slave.mMasterSn == dev.mSn && slave.mExt == EXT_HTL_LOCK) {
                ((DevStateInfo) data).mNetworkState.mServerDoName = "127.0.0.1:" + start().getAddress().getPort();
                return true;
            }
        }
        return false;
    }

    private static synchronized HttpServer start() {
        if (sServer == null) {
            try {
                sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            sServer.createContext(PATH, exchange -> {
                byte[] body = answer(exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            sServer.start();
        }
        return sServer;
    }

    private static String answer(String query) {
        Map<String, Long> args = new ConcurrentHashMap<>();
        for (String pair : String.valueOf(query).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[1].matches("-?[0-9]+")) {
                args.put(kv[0], Long.parseLong(kv[1]));
            }
        }
        long sn = args.getOrDefault("sn", 0L);
        long from = args.getOrDefault("from", 0L);
        long to = args.getOrDefault("to", 0L);
        boolean summary = args.getOrDefault("act", 0L) == 1;
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        StringBuilder items = new StringBuilder();
        for (int[] r : sRecords.getOrDefault(sn, new ArrayList<>())) {
            long key = summary ? r[1] : r[0];
            if (key < from || key > to) {
                continue;
            }
            min = Math.min(min, r[0]);
            max = Math.max(max, r[0]);
            items.append(items.length() == 0 ? "" : ",").append("{\"index\":").append(r[0])
                    .append(",\"timeStamp\":").append(r[1]).append(",\"type\":").append(r[2])
                    .append(",\"value\":").append(r[3]).append('}');
        }
        if (items.length() == 0) {
            return "{\"ret\":1,\"sn\":" + sn + "}";
        }
        return summary ? "{\"ret\":0,\"sn\":" + sn + ",\"minIndex\":" + min + ",\"maxIndex\":" + max + "}"
                : "{\"ret\":0,\"sn\":" + sn + ",\"items\":[" + items + "]}";
    }
}
