// Stand-in for the clinic's backend server: a small working replacement on 127.0.0.1 that answers
// the app's API under /health-user/app (see Clinic), plays the object store the app's OSS client
// uploads to (PUT /<bucket>/<key> or /<key>) and serves stored and bundled files by GET. The SMS
// gateway's place is its log: each code is printed to stdout and kept for lastCode.
// Start: java -cp <classes>:<gson.jar> server.ServerStub [port]
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServerStub {
    private static final String PREFIX = "/health-user/app";

    private final HttpServer mHttp;
    private final ExecutorService mPool;
    private final Clinic mClinic = new Clinic();
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();
    private final Map<String, Integer> mCalls = new ConcurrentHashMap<>();
    private volatile boolean mUploadFails;

    private ServerStub(int port) throws IOException {
        mFiles.put("/files/bill.pdf", read(ServerStub.class.getResourceAsStream("/server/bill.pdf")));
        byte[] update = new byte[4096];
        System.arraycopy("PK\3\4".getBytes(StandardCharsets.ISO_8859_1), 0, update, 0, 4);
        mFiles.put(Clinic.str(mClinic.mData.get("version"), "updateUrl"), update);
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mPool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "server-stub");
            t.setDaemon(true);
            return t;
        });
        mHttp.setExecutor(mPool);
        mHttp.createContext("/", this::handle);
    }

    /** Starts the stand-in on 127.0.0.1; port 0 picks a free one. */
    public static ServerStub start(int port) throws IOException {
        ServerStub s = new ServerStub(port);
        s.mHttp.start();
        return s;
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    /** The value for the app's setting (system property rehabair.server). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        mHttp.stop(0);
        mPool.shutdownNow();
    }

    // ---- test hooks

    /** The last SMS code sent to this phone and not yet used, or null. */
    public synchronized String lastCode(String phone) {
        return mClinic.mCodes.get(phone);
    }

    /** The push client id last sent by this user, or null. */
    public synchronized String pushClientId(String uid) {
        return mClinic.mPushClients.get(uid);
    }

    /** Sets the newest version's updateFlag: 0/1 none, 2 advise, 3 force. */
    public synchronized void setUpdateFlag(int flag) {
        mClinic.mData.getAsJsonObject("version").addProperty("updateFlag", flag);
    }

    /** While set, object uploads are refused (403 AccessDenied). */
    public void setUploadFails(boolean fails) {
        mUploadFails = fails;
    }

    /** Makes a user of the clinic with this phone and name, as if already registered; returns the uid. */
    public synchronized String addUser(String phone, String name) {
        return mClinic.addUser(phone, name);
    }

    /** Sets a user's patient type: 1 inpatient, 2 outpatient (who books on the doctors' grids). */
    public synchronized void setUserType(String uid, int type) {
        mClinic.setUserType(uid, type);
    }

    /** Empties what the clinic holds of one kind ("bills", "risks", "packages", "summaries") for this user. */
    public synchronized void clearOwn(String kind, String uid) {
        mClinic.clearOwn(kind, uid);
    }

    /** How many requests the app sent to this API path. */
    public int calls(String path) {
        return mCalls.getOrDefault(path, 0);
    }

    /** Forgets every token, so the next call with one answers E00005. */
    public synchronized void dropTokens() {
        mClinic.mTokens.clear();
    }

    /** Answers an API path ("/diary/info/get?diaryId=1") as this user would get it, for tests that check what the server holds. */
    public synchronized String callAs(String uid, String pathAndQuery, String body) {
        mClinic.mTokens.put("as-" + uid, uid);
        String[] pq = pathAndQuery.split("\\?", 2);
        JsonObject res = mClinic.call(pq[0], "as-" + uid, query(pq.length > 1 ? pq[1] : null), body, getBaseUrl());
        return res == null ? null : Clinic.GSON.toJson(res);
    }

    /** For the IM stand-in: keeps a message between two IM users for /im/history/show (dateTime "yyyy-MM-dd HH:mm:ss"). */
    public static void addImMessage(String fromImUserId, String toImUserId, Object message) {
        JsonObject m = Clinic.GSON.toJsonTree(message).getAsJsonObject();
        if (!m.has("msgUID")) m.addProperty("msgUID", Clinic.hex(16));
        if (!m.has("classname")) m.addProperty("classname", "RC:TxtMsg");
        if (!m.has("dateTime")) m.addProperty("dateTime", Clinic.now());
        synchronized (Clinic.IM_MESSAGES) {
            Clinic.IM_MESSAGES.add(new Object[]{fromImUserId, toImUserId, m});
        }
    }

    public static void main(String[] args) throws IOException {
        ServerStub s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Server stand-in at " + s.getBaseUrl() + "; run the app with -Drehabair.server=" + s.getBaseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        while (true) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            byte[] body = read(ex.getRequestBody());
            if (path.equals(PREFIX) || path.startsWith(PREFIX + "/")) {
                Map<String, String> query = query(ex.getRequestURI().getQuery());
                mCalls.merge(path.substring(PREFIX.length()), 1, Integer::sum);
                String token = ex.getRequestHeaders().getFirst("eslupnek");
                if (token == null) token = query.get("eslupnek");
                JsonObject res;
                synchronized (this) {
                    res = mClinic.call(path.substring(PREFIX.length()), token, query,
                            new String(body, StandardCharsets.UTF_8), getBaseUrl());
                }
                if (res == null) {
                    send(ex, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json;charset=UTF-8", Clinic.GSON.toJson(res).getBytes(StandardCharsets.UTF_8));
                }
            } else if (method.equals("PUT")) {
                String requestId = Clinic.hex(12).toUpperCase();
                ex.getResponseHeaders().add("x-oss-request-id", requestId);
                if (mUploadFails) {
                    send(ex, 403, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>AccessDenied</Code>"
                            + "<Message>Upload refused</Message><RequestId>" + requestId + "</RequestId><HostId>127.0.0.1</HostId>"
                            + "</Error>").getBytes(StandardCharsets.UTF_8));
                    return;
                }
                // Kept under /<bucket>/<key> and under /<key>, so that either URL form reads it.
                mFiles.put(path, body);
                if (path.indexOf('/', 1) > 0) mFiles.put(path.substring(path.indexOf('/', 1)), body);
                StringBuilder md5 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(body)) md5.append(String.format("%02X", b));
                ex.getResponseHeaders().add("ETag", "\"" + md5 + "\"");
                send(ex, 200, null, new byte[0]);
            } else {
                byte[] file = mFiles.get(path);
                if (file == null) {
                    send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, path.endsWith(".pdf") ? "application/pdf" : path.endsWith(".apk")
                            ? "application/vnd.android.package-archive" : "application/octet-stream", file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String q) {
        Map<String, String> query = new HashMap<>();
        for (String pair : q == null ? new String[0] : q.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) query.put(pair.substring(0, i), pair.substring(i + 1));
        }
        return query;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
