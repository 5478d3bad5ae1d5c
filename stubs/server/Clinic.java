// Stand-in for the clinic's backend server: its state, kept in memory, and the API paths the app
// calls (com.jalvofen.health.user.api.* as Config and the managers use them), in one table.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class Clinic {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Random RANDOM = new Random();
    /** IM messages the IM stand-in reports: {from imUserId, to imUserId, message}. */
    static final List<Object[]> IM_MESSAGES = new ArrayList<>();

    private static final String OK = "E00000", NO_TOKEN = "E00005", MISSING = "E00003", NOT_EXIST = "E00006",
            EXIST = "E00007", WRONG_CODE = "E00010", TAKEN = "E31007", SCHEDULED = "E31012";
    private static final int CANCELLED = 5, CLOSED = 6;

    interface Api {
        JsonObject call(Req r);
    }

    static class Req {
        String token, uid, base;
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();

        String q(String key) {
            String v = query.get(key);
            return v == null || v.isEmpty() ? null : v;
        }
    }

    static class Fail extends RuntimeException {
        final String status;

        Fail(String status, String descr) {
            super(descr);
            this.status = status;
        }
    }

    /** Path → handler; mNeed: 0 no token, 1 a token, 2 a token bound to a logged-in user. */
    private final Map<String, Api> mApis = new HashMap<>();
    private final Map<String, Integer> mNeed = new HashMap<>();

    final JsonObject mData;
    final Map<String, String> mTokens = new HashMap<>();       // token → uid, "" before login
    final Map<String, String> mCodes = new HashMap<>();        // phone → last SMS code
    final Map<String, String> mPushClients = new HashMap<>();  // uid → push client id
    private final Map<String, JsonObject> mUsers = new LinkedHashMap<>();
    private final Map<String, JsonObject> mDoctors = new LinkedHashMap<>();
    private final Map<String, JsonObject> mDiaries = new LinkedHashMap<>();
    private final Map<String, JsonObject> mComments = new LinkedHashMap<>();
    private final List<JsonObject> mPraises = new ArrayList<>();
    private final Set<String> mReadComments = new LinkedHashSet<>();
    private final Map<String, JsonObject> mAppoints = new LinkedHashMap<>();
    private final List<JsonObject> mOccupancies = new ArrayList<>();
    private final Map<String, JsonObject> mOrders = new LinkedHashMap<>();
    private final Map<String, Set<String>> mFriends = new HashMap<>();
    private final Map<String, List<JsonObject>> mOwn = new HashMap<>(); // "kind/uid" → bills, risks…
    private final List<String> mSeedUsers = new ArrayList<>();
    private long mNextId = 1000;

    Clinic() {
        mData = JsonParser.parseReader(new InputStreamReader(
                Clinic.class.getResourceAsStream("/server/data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement d : mData.getAsJsonArray("doctors")) mDoctors.put(str(d, "doctorId"), d.getAsJsonObject());
        for (JsonElement e : mData.getAsJsonArray("occupancies")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("id", nextId());
            o.addProperty("occupyDay", day(o.remove("dayOffset").getAsInt()));
            o.addProperty("occupyEndTime", hhmm(minutes(str(o, "occupyStartTime")) + o.get("occupyDuration").getAsInt()));
            mOccupancies.add(o);
        }
        for (JsonElement e : mData.getAsJsonArray("users")) {
            JsonObject seed = e.getAsJsonObject().deepCopy();
            JsonArray diaries = (JsonArray) seed.remove("diaries"), appoints = (JsonArray) seed.remove("appointments");
            String uid = uid(newUser(seed));
            mSeedUsers.add(uid);
            for (JsonElement d : diaries) {
                JsonObject diary = d.getAsJsonObject().deepCopy();
                diary.addProperty("userId", uid);
                addDiary(uid, diary);
            }
            for (JsonElement a : appoints) {
                JsonObject ap = a.getAsJsonObject().deepCopy();
                ap.addProperty("day", day(ap.remove("dayOffset").getAsInt()));
                ap.addProperty("userId", uid);
                addAppoint(ap);
            }
        }
        table();
    }

    /** Answers one API call; null when the path is unknown. */
    JsonObject call(String path, String token, Map<String, String> query, String body, String base) {
        Api api = mApis.get(path);
        if (api == null) return null;
        try {
            Req r = new Req();
            r.token = token;
            r.base = base;
            r.query = query;
            if (mNeed.get(path) > 0) {
                r.uid = token == null ? null : mTokens.get(token);
                if (r.uid == null || mNeed.get(path) > 1 && r.uid.isEmpty()) throw new Fail(NO_TOKEN, "用户信息已失效");
            }
            JsonElement b = body == null || body.trim().isEmpty() ? null : JsonParser.parseString(body);
            if (b != null && b.isJsonObject()) r.body = b.getAsJsonObject();
            return api.call(r);
        } catch (Fail f) {
            JsonObject res = new JsonObject();
            res.addProperty("status", f.status);
            res.addProperty("descr", f.getMessage());
            return res;
        }
    }

    private void api(int need, String path, Api api) {
        mApis.put(path, api);
        mNeed.put(path, need);
    }

    private void table() {
        api(0, "/oauth/token/get", r -> {
            String token = hex(16);
            mTokens.put(token, "");
            return info(token);
        });
        api(1, "", r -> list(new ArrayList<JsonObject>()));
        api(1, "/system/app/launch/add", r -> ok());
        api(1, "/system/app/version/newest/get", r -> {
            JsonObject v = mData.getAsJsonObject("version").deepCopy();
            v.addProperty("updateUrl", r.base + str(v, "updateUrl"));
            return info(v);
        });
        api(1, "/oss/token/get", r -> {
            JsonObject sts = new JsonObject();
            // These STS credentials are random hex, so Alibaba Cloud OSS would refuse an upload
            // signed with them; a real STS token grants temporary upload rights.
            sts.addProperty("accessKeyId", "STS." + hex(8));
            sts.addProperty("accessKeySecret", hex(16));
            sts.addProperty("securityToken", hex(32));
            sts.addProperty("expiration", LocalDateTime.now().plusHours(1).toString());
            return info(sts);
        });

        // account and user
        api(1, "/account/code/send", r -> {
            String phone = need(r.body, "phone"), code = String.format("%04d", RANDOM.nextInt(10000));
            mCodes.put(phone, code);
            // The code goes to standard output, not to the phone by SMS; login and phone update
            // then check against the copy kept in mCodes.
            System.out.println("[SMS] +" + str(r.body, "zoneCode") + " " + phone + ": code " + code);
            return ok();
        });
        api(1, "/account/login", r -> {
            String phone = need(r.body, "phone");
            checkCode(phone, str(r.body, "checkCode"));
            JsonObject u = userByPhone(phone);
            if (u == null) {
                u = new JsonObject();
                u.addProperty("phone", phone);
                u = newUser(u);
            }
            mTokens.put(r.token, uid(u));
            return info(uid(u));
        });
        api(2, "/account/logout", r -> {
            mTokens.remove(r.token);
            return ok();
        });
        api(2, "/user/info/get", r -> info(user(r.uid)));
        api(2, "/user/info/update", r -> {
            for (String k : new String[]{"name", "gender", "roleFlag", "birthday"}) {
                if (r.body.has(k)) user(r.uid).add(k, r.body.get(k));
            }
            return ok();
        });
        api(2, "/user/head/portrait/update", r -> {
            user(r.uid).addProperty("portrait", need(r.body, "portrait"));
            return ok();
        });
        api(2, "/user/phone/update", r -> {
            String phone = need(r.body, "phone");
            checkCode(phone, str(r.body, "checkCode"));
            JsonObject other = userByPhone(phone);
            if (other != null && !uid(other).equals(r.uid)) throw new Fail(EXIST, "手机号已被使用");
            user(r.uid).addProperty("phone", phone);
            return ok();
        });
        api(2, "/push/client/update", r -> {
            mPushClients.put(r.uid, str(r.body, "clientId"));
            return ok();
        });

        // IM
        api(2, "/im/user/token/get", r -> {
            JsonObject u = user(r.uid);
            return info(imUser(r.uid, str(u, "imUserId"), str(u, "name"), str(u, "portrait"), 1));
        });
        api(2, "/im/doctor/account/get", r -> {
            JsonObject d = doctor(null);
            return info(imUser(str(d, "doctorId"), str(d, "imUserId"), str(d, "name"), str(d, "portrait"), 2));
        });
        api(2, "/im/history/show", r -> {
            String me = str(user(r.uid), "imUserId"), start = r.q("startTime");
            boolean newer = "1".equals(r.q("forward"));
            List<JsonObject> l = new ArrayList<>();
            synchronized (IM_MESSAGES) {
                for (Object[] m : IM_MESSAGES) {
                    String t = str((JsonObject) m[2], "dateTime");
                    if ((me.equals(m[0]) || me.equals(m[1]))
                            && (start == null || (newer ? t.compareTo(start) > 0 : t.compareTo(start) < 0))) {
                        l.add((JsonObject) m[2]);
                    }
                }
            }
            l.sort(Comparator.comparing(m -> str(m, "dateTime")));
            if (!newer) Collections.reverse(l);
            return list(l.subList(0, Math.min(l.size(), count(r))));
        });

        // doctors, schedules, friends
        api(2, "/doctor/dept/group/show", r -> {
            List<JsonObject> depts = new ArrayList<>();
            for (JsonElement e : mData.getAsJsonArray("depts")) {
                JsonObject dept = new JsonObject();
                JsonArray doctors = new JsonArray();
                for (JsonElement id : e.getAsJsonObject().getAsJsonArray("doctors")) doctors.add(doctor(id.getAsString()));
                dept.addProperty("name", str(e, "name"));
                dept.add("doctotList", doctors);
                depts.add(dept);
            }
            return list(depts);
        });
        api(2, "/doctor/info/get", r -> info(doctor(r.q("doctorId"))));
        api(2, "/schedule/doctor/show", r -> {
            doctor(r.q("doctorId"));
            JsonObject s = mData.getAsJsonObject("schedule"), res = ok();
            JsonArray days = new JsonArray();
            for (int i = 0; i < s.get("days").getAsInt(); i++) {
                JsonObject d = new JsonObject();
                d.addProperty("day", day(i));
                d.add("hospitalId", s.get("hospitalId"));
                d.add("amPeriodTime", s.get("amPeriodTime"));
                d.add("pmPeriodTime", s.get("pmPeriodTime"));
                days.add(d);
            }
            res.add("workRestInfo", mData.get("workRest"));
            res.add("scheduleList", days);
            return res;
        });
        api(2, "/schedule/work/rest/show", r -> info(mData.get("workRest")));
        api(2, "/friend/user/show", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (String id : friends(who(r, "friendId"))) l.add(user(id));
            return list(l);
        });
        api(2, "/friend/doctor/show", r -> list(new ArrayList<>(mDoctors.values())));
        api(2, "/friend/user/info/get", r -> info(user(r.q("friendId"))));
        api(2, "/friend/bind", r -> {
            JsonObject f = r.body.has("friendId") ? user(str(r.body, "friendId")) : userByPhone(need(r.body, "phone"));
            if (f == null) throw new Fail(NOT_EXIST, "用户不存在");
            befriend(r.uid, uid(f));
            return ok();
        });

        // diaries, comments, praises, the feed
        api(2, "/diary/add", r -> {
            if (!r.body.has("userId")) r.body.addProperty("userId", r.uid);
            addDiary(r.uid, r.body);
            return ok();
        });
        api(2, "/diary/update", r -> {
            JsonObject d = diary(str(r.body, "id"));
            for (Map.Entry<String, JsonElement> e : r.body.entrySet()) {
                if (!e.getKey().matches("id|userId|creatorInfo|commentList|praiseList")) d.add(e.getKey(), e.getValue());
            }
            d.addProperty("modifiedTime", now());
            return ok();
        });
        api(2, "/diary/delete", r -> {
            String id = str(diary(str(r.body, "id")), "id");
            mDiaries.remove(id);
            mComments.values().removeIf(c -> id.equals(str(c, "diaryId")));
            mPraises.removeIf(p -> id.equals(str(p, "diaryId")));
            return ok();
        });
        api(2, "/diary/info/get", r -> info(diaryOut(diary(r.q("diaryId")))));
        api(2, "/praise/add", r -> {
            String diaryId = str(diary(str(r.body, "diaryId")), "id");
            if (findPraise(diaryId, r.uid) == null) {
                JsonObject p = new JsonObject();
                p.addProperty("diaryId", diaryId);
                p.addProperty("uid", r.uid);
                p.add("name", user(r.uid).get("name"));
                p.addProperty("type", 1); // 1: a user's like (2: a doctor's), which a tap on the name opens
                mPraises.add(p);
            }
            return ok();
        });
        api(2, "/praise/delete", r -> {
            mPraises.remove(findPraise(str(r.body, "diaryId"), r.uid));
            return ok();
        });
        api(2, "/comment/add", r -> {
            JsonObject c = r.body;
            diary(str(c, "diaryId"));
            c.addProperty("id", nextId());
            c.add("reviewerInfo", people(r.uid));
            if (!c.has("modifiedTime")) c.addProperty("modifiedTime", now());
            mComments.put(str(c, "id"), c);
            return info(str(c, "id"));
        });
        api(2, "/comment/delete", r -> {
            if (mComments.remove(str(r.body, "id")) == null) throw new Fail(NOT_EXIST, "评论不存在");
            return ok();
        });
        api(2, "/comment/unread/show", r -> {
            List<JsonObject> l = unread(r.uid);
            for (JsonObject c : l) mReadComments.add(str(c, "id"));
            return list(l);
        });
        api(2, "/comment/unread/count/get", r -> info(unread(r.uid).size()));
        api(2, "/comment/history/show", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : mComments.values()) if (onMyDiary(c, r.uid)) l.add(c);
            Collections.reverse(l);
            return page(l, "id", r);
        });
        api(2, "/user/workspace/show", r -> {
            String who = who(r, "userId");
            List<JsonObject> feed = new ArrayList<>();
            for (JsonObject a : mAppoints.values()) {
                if (who.equals(str(a, "userId"))) feed.add(work(a, 1, appointOut(a), str(a, "day") + " " + str(a, "startTime")));
            }
            for (JsonObject d : mDiaries.values()) {
                if (who.equals(str(d, "userId"))) feed.add(work(d, 2, diaryOut(d), str(d, "happenTime")));
            }
            feed.sort(Comparator.comparing((JsonObject w) -> str(w, "updateTime"))
                    .thenComparing(w -> Long.parseLong(str(w, "id"))).reversed());
            return page(feed, "id", r);
        });

        // appointments and bookings
        api(2, "/appoint/add", r -> {
            if (!r.body.has("userId")) r.body.addProperty("userId", r.uid);
            addAppoint(r.body);
            return list(new ArrayList<JsonObject>());
        });
        api(2, "/appoint/update", r -> {
            JsonObject a = appoint(str(r.body, "id")).deepCopy();
            for (Map.Entry<String, JsonElement> e : r.body.entrySet()) {
                if (!e.getKey().matches("id|status|userInfo")) a.add(e.getKey(), e.getValue());
            }
            a.add("doctorName", doctor(str(a, "doctorId")).get("name"));
            slot(a);
            checkFree(a);
            mAppoints.put(str(a, "id"), a);
            return list(new ArrayList<JsonObject>());
        });
        api(2, "/appoint/cancel", r -> {
            JsonObject a = appoint(str(r.body, "id"));
            a.addProperty("status", CANCELLED);
            a.add("reason", r.body.get("reason"));
            return ok();
        });
        api(2, "/appoint/doctor/nearest/show", r -> list(nearest("doctorId", r.q("doctorId"), false)));
        api(2, "/appoint/user/nearest/show", r -> list(nearest("userId", who(r, "userId"), false)));
        api(2, "/appoint/user/future/show", r -> page(nearest("userId", who(r, "userId"), false), "id", r));
        api(2, "/appoint/detail/get", r -> info(appointOut(appoint(r.q("appointId")))));
        api(2, "/occupancy/doctor/nearest/show", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : mOccupancies) {
                if (str(o, "doctorId").equals(r.q("doctorId")) && str(o, "occupyDay").compareTo(day(0)) >= 0) l.add(o);
            }
            return list(l);
        });
        api(2, "/booking/remind/user/show", r -> list(nearest("userId", r.uid, true)));
        api(2, "/booking/user/nearest/show", r -> list(nearest("userId", r.uid, true)));
        api(2, "/booking/detail/get", r -> {
            JsonObject a = appoint(r.q("bookingId")), plan = new JsonObject();
            plan.add("bookingInfo", booking(a));
            plan.add("taskInfo", a.get("taskInfo"));
            return info(plan);
        });

        // what the clinic holds per user
        api(2, "/daily/bill/page/query", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject b : own("bills", who(r, "userId"))) {
                JsonObject bill = b.deepCopy();
                bill.addProperty("pdfUrl", r.base + str(b, "pdfUrl"));
                bill.add("userInfo", user(str(b, "userId")));
                l.add(bill);
            }
            l.sort(Comparator.comparing((JsonObject b) -> str(b, "day")).reversed());
            return page(l, "id", r);
        });
        api(2, "/risk/user/show", r -> list(own("risks", who(r, "userId"))));
        api(2, "/rehab/package/show", r -> list(own("packages", who(r, "userId"))));
        api(2, "/rehab/summary/history/show", r -> list(own("summaries", who(r, "userId"))));

        // orders
        api(2, "/order/info/commit", r -> {
            JsonObject o = r.body;
            o.addProperty("orderId", nextId());
            o.addProperty("userId", r.uid);
            o.addProperty("status", 1);
            o.addProperty("orderTime", now());
            double sum = 0;
            if (o.get("orderProductList") instanceof JsonArray) {
                for (JsonElement e : o.getAsJsonArray("orderProductList")) {
                    JsonObject p = e.getAsJsonObject();
                    for (JsonElement known : mData.getAsJsonArray("products")) {
                        if (str(known, "sku").equals(str(p, "sku"))) {
                            for (Map.Entry<String, JsonElement> k : known.getAsJsonObject().entrySet()) {
                                if (!p.has(k.getKey())) p.add(k.getKey(), k.getValue());
                            }
                        }
                    }
                    sum += (p.has("salePrice") ? p.get("salePrice").getAsDouble() : 0)
                            * (p.has("quantity") ? p.get("quantity").getAsInt() : 1);
                }
            }
            if (!o.has("freightAmount")) o.addProperty("freightAmount", "0.00");
            if (!o.has("paidAmount")) {
                o.addProperty("paidAmount", String.format("%.2f", sum + o.get("freightAmount").getAsDouble()));
            }
            mOrders.put(str(o, "orderId"), o);
            return info(str(o, "orderId"));
        });
        api(2, "/order/info/sign", r -> {
            JsonObject o = order(str(r.body, "orderId")), res = ok();
            o.add("payWay", r.body.get("payWay"));
            // The signature and the prepay id are random hex, so a payment service would reject
            // them; only the shape of the reply follows WeChat Pay's app parameters, ending in the
            // fixed extend value Sign=WXPay.
            res.addProperty("orderSign", "order_id=" + str(o, "orderId") + "&total_amount=" + str(o, "paidAmount")
                    + "&sign=" + hex(16));
            res.addProperty("partnerId", "1900000109");
            res.addProperty("prepayId", "wx" + hex(14));
            res.addProperty("nonceStr", hex(8));
            res.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            res.addProperty("extend", "Sign=WXPay");
            return res;
        });
        api(2, "/order/info/cancel", r -> {
            order(str(r.body, "orderId")).addProperty("status", CLOSED);
            return ok();
        });
        api(2, "/order/info/delete", r -> {
            mOrders.remove(str(order(str(r.body, "orderId")), "orderId"));
            return ok();
        });
        api(2, "/order/show", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : mOrders.values()) if (r.uid.equals(str(o, "userId"))) l.add(o);
            Collections.reverse(l);
            return page(l, "orderId", r);
        });
        api(2, "/order/info/get", r -> info(order(r.q("orderId"))));
        api(2, "/order/status/get", r -> info(order(r.q("orderId"))));
    }

    // ---- users

    private JsonObject newUser(JsonObject u) {
        String uid = nextId();
        u.addProperty("uid", uid);
        u.addProperty("userId", uid);
        u.addProperty("imUserId", "u" + uid);
        if (!u.has("roleFlag")) u.addProperty("roleFlag", 1);
        if (!u.has("type")) u.addProperty("type", 1);
        u.addProperty("financeManagerFlag", 1);
        mUsers.put(uid, u);
        for (String seed : mSeedUsers) befriend(uid, seed);
        for (Map.Entry<String, JsonElement> kind : mData.getAsJsonObject("perUser").entrySet()) {
            for (JsonElement e : kind.getValue().getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.addProperty("id", nextId());
                item.addProperty("userId", uid);
                own(kind.getKey(), uid).add(item);
            }
        }
        return u;
    }

    String addUser(String phone, String name) {
        JsonObject u = new JsonObject();
        u.addProperty("phone", phone);
        u.addProperty("name", name);
        return uid(newUser(u));
    }

    void setUserType(String uid, int type) {
        user(uid).addProperty("type", type);
    }

    void clearOwn(String kind, String uid) {
        own(kind, uid).clear();
    }

    private JsonObject user(String uid) {
        JsonObject u = uid == null ? null : mUsers.get(uid);
        if (u == null) throw new Fail(NOT_EXIST, "用户不存在");
        return u;
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : mUsers.values()) if (phone.equals(str(u, "phone"))) return u;
        return null;
    }

    private JsonObject people(String uid) {
        JsonObject u = mUsers.get(uid), p = new JsonObject();
        p.addProperty("id", uid);
        if (u != null) {
            p.add("name", u.get("name"));
            p.add("portrait", u.get("portrait"));
        }
        return p;
    }

    private Set<String> friends(String uid) {
        Set<String> f = mFriends.get(uid);
        if (f == null) mFriends.put(uid, f = new LinkedHashSet<>());
        return f;
    }

    private void befriend(String a, String b) {
        if (a.equals(b)) return;
        friends(a).add(b);
        friends(b).add(a);
    }

    private List<JsonObject> own(String kind, String uid) {
        List<JsonObject> l = mOwn.get(kind + "/" + uid);
        if (l == null) mOwn.put(kind + "/" + uid, l = new ArrayList<>());
        return l;
    }

    /** The user a list is asked for: the query parameter, else the caller. */
    private static String who(Req r, String param) {
        return r.q(param) != null ? r.q(param) : r.uid;
    }

    private void checkCode(String phone, String code) {
        if (code == null || !code.equals(mCodes.get(phone))) throw new Fail(WRONG_CODE, "验证码不正确");
        mCodes.remove(phone);
    }

    private JsonObject imUser(String uid, String imUserId, String name, String portrait, int flag) {
        JsonObject im = new JsonObject();
        im.addProperty("uid", uid);
        im.addProperty("imUserId", imUserId);
        im.addProperty("imUserName", name == null ? "" : name);
        im.addProperty("imPortrait", portrait == null ? "" : portrait);
        // The IM token takes the form "<imUserId>@<hex>" that ImServer.userIdOf accepts; RongCloud
        // itself would reject it, since its tokens come from RongCloud's server API.
        im.addProperty("imToken", imUserId + "@" + hex(16));
        im.addProperty("userFlag", flag);
        return im;
    }

    /** A doctor by id; null means the patients' own doctor. */
    private JsonObject doctor(String id) {
        JsonObject d = mDoctors.get(id == null ? str(mData, "myDoctorId") : id);
        if (d == null) throw new Fail(NOT_EXIST, "医生不存在");
        return d;
    }

    // ---- diaries and comments

    private void addDiary(String creator, JsonObject d) {
        d.addProperty("id", nextId());
        JsonObject creatorInfo = new JsonObject();
        creatorInfo.addProperty("id", creator);
        d.add("creatorInfo", creatorInfo);
        if (!d.has("createdTime")) d.addProperty("createdTime", now());
        if (str(d, "happenTime") == null || str(d, "happenTime").length() < 19) d.add("happenTime", d.get("createdTime"));
        d.addProperty("modifiedTime", now());
        mDiaries.put(str(d, "id"), d);
    }

    private JsonObject diary(String id) {
        JsonObject d = id == null ? null : mDiaries.get(id);
        if (d == null) throw new Fail(NOT_EXIST, "日记不存在");
        return d;
    }

    private JsonObject diaryOut(JsonObject d) {
        JsonObject out = d.deepCopy();
        JsonArray comments = new JsonArray(), praises = new JsonArray();
        for (JsonObject c : mComments.values()) if (str(d, "id").equals(str(c, "diaryId"))) comments.add(c);
        for (JsonObject p : mPraises) if (str(d, "id").equals(str(p, "diaryId"))) praises.add(p);
        out.add("creatorInfo", people(str(d.getAsJsonObject("creatorInfo"), "id")));
        out.add("commentList", comments);
        out.add("praiseList", praises);
        return out;
    }

    private JsonObject findPraise(String diaryId, String uid) {
        for (JsonObject p : mPraises) if (uid.equals(str(p, "uid")) && str(p, "diaryId").equals(diaryId)) return p;
        return null;
    }

    /** A comment by someone else on a diary of mine (kept for me, or written by me). */
    private boolean onMyDiary(JsonObject c, String uid) {
        JsonObject d = mDiaries.get(str(c, "diaryId"));
        return d != null && !uid.equals(str(c.getAsJsonObject("reviewerInfo"), "id"))
                && (uid.equals(str(d, "userId")) || uid.equals(str(d.getAsJsonObject("creatorInfo"), "id")));
    }

    private List<JsonObject> unread(String uid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : mComments.values()) if (onMyDiary(c, uid) && !mReadComments.contains(str(c, "id"))) l.add(c);
        Collections.reverse(l);
        return l;
    }

    private static JsonObject work(JsonObject item, int type, JsonObject content, String time) {
        JsonObject w = new JsonObject();
        w.add("id", item.get("id"));
        w.addProperty("type", type);
        w.addProperty("content", GSON.toJson(content));
        w.addProperty("updateTime", time);
        return w;
    }

    // ---- appointments

    private void addAppoint(JsonObject a) {
        JsonObject d = doctor(need(a, "doctorId"));
        need(a, "day");
        a.addProperty("id", nextId());
        a.addProperty("status", 1);
        a.add("doctorName", d.get("name"));
        JsonObject task = a.get("taskInfo") instanceof JsonObject ? a.getAsJsonObject("taskInfo") : new JsonObject();
        if (!(task.get("taskItemList") instanceof JsonArray) || task.getAsJsonArray("taskItemList").size() == 0) {
            JsonArray items = new JsonArray();
            for (JsonElement e : mData.getAsJsonArray("taskItems")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.addProperty("id", nextId());
                item.add("doctorName", d.get("name"));
                items.add(item);
            }
            task.add("taskItemList", items);
        }
        task.add("doctorId", a.get("doctorId"));
        task.add("userName", mUsers.containsKey(str(a, "userId")) ? user(str(a, "userId")).get("name") : null);
        a.add("taskInfo", task);
        slot(a);
        checkFree(a);
        mAppoints.put(str(a, "id"), a);
    }

    /** Writes the start time as HH:mm:ss and dates the appointment's task to its slot. */
    private static void slot(JsonObject a) {
        int start = minutes(need(a, "startTime"));
        a.addProperty("startTime", hhmm(start));
        if (a.get("taskInfo") instanceof JsonObject) {
            a.getAsJsonObject("taskInfo").addProperty("startTime", str(a, "day") + " " + hhmm(start));
            a.getAsJsonObject("taskInfo").addProperty("endTime", str(a, "day") + " " + hhmm(start + duration(a)));
        }
    }

    /** Refuses a slot that overlaps another live appointment of the doctor or the user, or the doctor's other work. */
    private void checkFree(JsonObject a) {
        int start = minutes(str(a, "startTime")), end = start + duration(a);
        for (JsonObject o : mAppoints.values()) {
            if (!str(o, "id").equals(str(a, "id")) && o.get("status").getAsInt() != CANCELLED && str(o, "day").equals(str(a, "day"))
                    && (str(o, "doctorId").equals(str(a, "doctorId")) || str(o, "userId").equals(str(a, "userId")))
                    && minutes(str(o, "startTime")) < end && start < minutes(str(o, "startTime")) + duration(o)) {
                throw new Fail(TAKEN, "预约时间被占用");
            }
        }
        for (JsonObject o : mOccupancies) {
            int s = minutes(str(o, "occupyStartTime"));
            if (str(o, "doctorId").equals(str(a, "doctorId")) && str(o, "occupyDay").equals(str(a, "day"))
                    && s < end && start < s + o.get("occupyDuration").getAsInt()) {
                throw new Fail(SCHEDULED, "该段时间已经有排班，无法预约");
            }
        }
    }

    private JsonObject appoint(String id) {
        JsonObject a = id == null ? null : mAppoints.get(id);
        if (a == null) throw new Fail("E31004", "预约不存在");
        return a;
    }

    private JsonObject appointOut(JsonObject a) {
        JsonObject out = a.deepCopy();
        out.add("userInfo", mUsers.get(str(a, "userId")));
        return out;
    }

    /** Live appointments from today on, soonest first, as AppointInfo or (asBooking) BookingInfo. */
    private List<JsonObject> nearest(String field, String value, boolean asBooking) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : mAppoints.values()) {
            if (String.valueOf(value).equals(str(a, field)) && a.get("status").getAsInt() != CANCELLED
                    && str(a, "day").compareTo(day(0)) >= 0) {
                l.add(asBooking ? booking(a) : appointOut(a));
            }
        }
        l.sort(Comparator.comparing(a -> asBooking ? str(a, "bookDay") + str(a, "bookStartTime") : str(a, "day") + str(a, "startTime")));
        return l;
    }

    private JsonObject booking(JsonObject a) {
        JsonObject b = new JsonObject();
        for (String k : new String[]{"id", "userId", "doctorId", "doctorName", "type", "status", "descr", "reason"}) b.add(k, a.get(k));
        b.add("bookDay", a.get("day"));
        b.add("bookStartTime", a.get("startTime"));
        b.addProperty("bookEndTime", hhmm(minutes(str(a, "startTime")) + duration(a)));
        b.addProperty("bookDuration", duration(a));
        b.add("userInfo", mUsers.get(str(a, "userId")));
        return b;
    }

    private JsonObject order(String id) {
        JsonObject o = id == null ? null : mOrders.get(id);
        if (o == null) throw new Fail("E35001", "订单不存在");
        return o;
    }

    // ---- replies and small helpers

    static JsonObject ok() {
        JsonObject res = new JsonObject();
        res.addProperty("status", OK);
        return res;
    }

    private static JsonObject info(Object info) {
        JsonObject res = ok();
        res.add("info", info instanceof JsonElement ? (JsonElement) info : GSON.toJsonTree(info));
        return res;
    }

    private static JsonObject list(List<JsonObject> items) {
        JsonObject res = ok();
        JsonArray a = new JsonArray();
        for (JsonObject i : items) a.add(i);
        res.add("list", a);
        return res;
    }

    /** One page of an ordered list: "count" items (20) after the item whose id is startIndex (none if it is gone). */
    private static JsonObject page(List<JsonObject> all, String idKey, Req r) {
        int from = r.q("startIndex") == null ? 0 : all.size();
        for (int i = 0; r.q("startIndex") != null && i < all.size(); i++) {
            if (r.q("startIndex").equals(str(all.get(i), idKey))) from = i + 1;
        }
        return list(all.subList(from, Math.min(all.size(), from + count(r))));
    }

    private static int count(Req r) {
        return r.q("count") != null ? Integer.parseInt(r.q("count")) : 20;
    }

    static String str(JsonElement o, String key) {
        JsonElement e = o == null || !o.isJsonObject() ? null : o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String uid(JsonObject o) {
        return str(o, "uid");
    }

    private static String need(JsonObject o, String key) {
        String v = str(o, key);
        if (v == null || v.isEmpty()) throw new Fail(MISSING, "缺少参数 " + key);
        return v;
    }

    private static int duration(JsonObject a) {
        return a.has("duration") ? a.get("duration").getAsInt() : 30;
    }

    private static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
    }

    private static String hhmm(int minutes) {
        return String.format("%02d:%02d:00", minutes / 60, minutes % 60);
    }

    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private String nextId() {
        return String.valueOf(++mNextId);
    }

    static String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", RANDOM.nextInt(256)));
        return sb.toString();
    }
}
