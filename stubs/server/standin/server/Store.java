package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in backend's data and rules, all in memory. Every answer is computed from the request
 * and what the store holds; published content (articles, banners, plans, …) comes from seed.json.
 * One lock (this) guards everything.
 */
public class Store {

    /** A request as the HTTP layer hands it over. */
    public static class Req {
        public String ep = "";
        public JsonObject json = new JsonObject();
        public List<Multipart.Part> parts = new ArrayList<Multipart.Part>();
        public Map<String, String> query = new LinkedHashMap<String, String>();
        public String rawQuery = "";
    }

    /** A reply: status, content type and bytes. */
    public static class Res {
        public int status = 200;
        public String type = "application/json; charset=utf-8";
        public byte[] body = new byte[0];
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String DOCTOR_ARCHIVE_KEYS = ",name,sex,hospital,appellation,department,specialty,introduction,photo,";
    static final String[] PT_ID = {"pt_archives_id", "relevantMedicalHistory_id", "historySymptoms_id", "existingSymptoms_id"};
    static final Set<String> INT_KEYS = new HashSet<String>(Arrays.asList(("height weight historyPretermbirth tuberculosis"
            + " allergicrhinitis historyEczema historyAllergicdisease familyHistoryAsthma parentsSmoke bloody cough breathing"
            + " stuffy breath nightDisease limited runnynose stuffynose sneezing nasalItching eyeItching eczema diarrhea").split(" ")));
    static final Set<String> LONG_KEYS = new HashSet<String>(Arrays.asList(
            "birthday clinictime firstAsthmaTime firstCoughTime confirmAsthmaTime confirmCoughTime".split(" ")));
    static final Set<String> CHOICE_TYPES = new HashSet<String>(Arrays.asList("点击选择", "下拉菜单", "滑动选择"));
    static final int PAGE = 10;

    static class User {
        String phone, password, cid = "";
        int type;
        long time;
    }

    static class Rel {
        String id, orig, rec, verifyMsg = "", reqGroup = "";
        int state = 2;
        long time;
        boolean hidden;
        int[] focus = {0, 0};
        String[] note = {"", ""};
        String[] group = {"", ""};

        String viewer(int side) {
            return side == 0 ? orig : rec;
        }

        int sideOf(String phone) {
            return orig.equals(phone) ? 0 : rec.equals(phone) ? 1 : -1;
        }
    }

    static class Group {
        String id, owner, name;
        int def;
    }

    static class Plan {
        String id, title, note;
        long time;
        List<String> instructions = new ArrayList<String>();
        List<String> piecewise = new ArrayList<String>();
        List<JsonObject> questions = new ArrayList<JsonObject>();

        boolean scored() {
            return !instructions.isEmpty() && piecewise.size() >= 2 * instructions.size();
        }
    }

    static class FollowUp {
        String id, planId, dt, pt, state = "未答题", answer, selected = "", advice = "", timeUnit = "";
        int repeatTime, repeatNum;
        long time, answerTime;
        Integer fullMarks, totalScore;
        boolean read;

        int stateNum() {
            return "未答题".equals(state) ? 1 : 2;
        }
    }

    static class Article {
        String id, type, title, intro, html, img;
        long time;
        int read, share;
    }

    private final String pageBase;
    private long idSeq = 1000;
    private long lastTick;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Set<String> doctorPhones = new HashSet<String>();
    private final Map<String, Map<String, String>> dtArchives = new LinkedHashMap<String, Map<String, String>>();
    private final List<Map<String, Map<String, String>>> ptRecords = new ArrayList<Map<String, Map<String, String>>>();
    private final Map<String, String> recordOwner = new LinkedHashMap<String, String>();
    private final Map<String, Rel> rels = new LinkedHashMap<String, Rel>();
    private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    private final Map<String, Plan> plans = new LinkedHashMap<String, Plan>();
    private final Map<String, FollowUp> followUps = new LinkedHashMap<String, FollowUp>();
    private final Map<String, Article> articles = new LinkedHashMap<String, Article>();
    private final Map<String, JsonObject> collections = new LinkedHashMap<String, JsonObject>();
    private final List<JsonObject> banners = new ArrayList<JsonObject>();
    private JsonObject publicity;
    private final List<JsonObject> sysMsgs = new ArrayList<JsonObject>();
    private final Map<String, JsonObject> notices = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> fastReplies = new LinkedHashMap<String, JsonObject>();
    private final List<JsonObject> feedbacks = new ArrayList<JsonObject>();
    private final List<JsonObject> papers = new ArrayList<JsonObject>();
    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    private final Map<String, String> fileTypes = new LinkedHashMap<String, String>();
    private final List<JsonObject> messages = new ArrayList<JsonObject>();

    // ------------------------------------------------------------------ seed

    public static Store fromClasspath() {
        InputStream in = Store.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json not on the classpath");
        }
        try {
            return new Store(new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public Store(JsonObject seed) {
        for (int i = 0; i < 4; i++) {
            ptRecords.add(new LinkedHashMap<String, Map<String, String>>());
        }
        pageBase = str(seed, "pageBase");
        long now = now();
        for (JsonElement e : arr(seed, "doctors")) {
            doctorPhones.add(e.getAsString());
        }
        for (JsonElement e : arr(seed, "accounts")) {
            JsonObject a = e.getAsJsonObject();
            String phone = str(a, "phone");
            createUser(phone, str(a, "password"));
            if (a.has("profile")) {
                Map<String, String> target = users.get(phone).type == 0 ? dtArchives.get(phone) : ptRecord(0, phone, true);
                for (Map.Entry<String, JsonElement> p : a.getAsJsonObject("profile").entrySet()) {
                    target.put(p.getKey(), p.getValue().getAsString());
                }
            }
        }
        for (JsonElement e : arr(seed, "articles")) {
            JsonObject a = e.getAsJsonObject();
            Article art = new Article();
            art.id = str(a, "id");
            art.type = str(a, "type");
            art.title = str(a, "title");
            art.intro = str(a, "intro");
            art.html = str(a, "html");
            art.time = now - (long) (a.get("ageHours").getAsDouble() * 3600);
            art.img = seedImage("article-" + art.id, str(a, "color"), 480, 320);
            art.read = a.has("read") ? a.get("read").getAsInt() : 0;
            articles.put(art.id, art);
        }
        for (JsonElement e : arr(seed, "banners")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("SHUFFLING_ID", str(b, "id"));
            o.addProperty("IMG", seedImage("banner-" + str(b, "id"), str(b, "color"), 750, 300));
            o.addProperty("URL", str(b, "url"));
            o.addProperty("TITLE", str(b, "title"));
            banners.add(o);
        }
        if (seed.has("publicity")) {
            JsonObject p = seed.getAsJsonObject("publicity");
            publicity = new JsonObject();
            publicity.addProperty("publicity_id", str(p, "id"));
            publicity.addProperty("img", seedImage("publicity-" + str(p, "id"), str(p, "color"), 720, 1280));
            publicity.addProperty("url", str(p, "url"));
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (JsonElement e : arr(seed, "systemMessages")) {
            JsonObject m = e.getAsJsonObject();
            long t = now - (long) (m.get("ageHours").getAsDouble() * 3600);
            JsonObject o = new JsonObject();
            o.addProperty("sysMsg_id", str(m, "id"));
            o.addProperty("createTime", t);
            o.addProperty("time", fmt.format(new Date(t * 1000)));
            o.addProperty("title", str(m, "title"));
            o.addProperty("content", str(m, "content"));
            sysMsgs.add(o);
        }
        for (JsonElement e : arr(seed, "plans")) {
            JsonObject p = e.getAsJsonObject();
            Plan plan = new Plan();
            plan.id = str(p, "id");
            plan.title = str(p, "title");
            plan.note = str(p, "note");
            plan.time = now - (long) (p.get("ageHours").getAsDouble() * 3600);
            for (JsonElement s : arr(p, "instructions")) {
                plan.instructions.add(s.getAsString());
            }
            for (JsonElement s : arr(p, "piecewise")) {
                plan.piecewise.add(s.getAsString());
            }
            int n = 0;
            for (JsonElement q : arr(p, "questions")) {
                JsonObject src = q.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("qid", plan.id + "-" + (++n));
                o.addProperty("content", str(src, "content"));
                o.addProperty("the_explain", str(src, "the_explain"));
                o.addProperty("options", str(src, "options"));
                o.addProperty("type", str(src, "type"));
                o.addProperty("mandatory", src.has("mandatory") ? src.get("mandatory").getAsInt() : 0);
                plan.questions.add(o);
            }
            plans.put(plan.id, plan);
        }
    }

    private String seedImage(String name, String color, int w, int h) {
        String path = "seed-" + safe(name) + ".png";
        putFile(path, Images.solid(color, w, h), "image/png");
        return path;
    }

    // ------------------------------------------------------------------ dispatch

    /** What users sent that no endpoint gives back, for the tests: "feedback" or "theirPapers" (copies) */
    public synchronized List<JsonObject> received(String ep) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : "feedback".equals(ep) ? feedbacks : "theirPapers".equals(ep) ? papers
                : new ArrayList<JsonObject>()) {
            out.add(o.deepCopy());
        }
        return out;
    }

    public synchronized Res handle(Req r) {
        String ep = r.ep;
        if ("loadImg".equals(ep)) {
            String path = r.query.get("path");
            if (path != null && path.contains("path=")) {
                path = path.substring(path.lastIndexOf("path=") + 5);
            }
            return file(path);
        }
        if ("im/file".equals(ep)) {
            return file(r.query.get("name"));
        }
        if ("page".equals(ep)) {
            return page(r.query.get("id"), r.query.get("planId"));
        }
        if ("pullChatRecord".equals(ep)) {
            return pullChatRecord(r.json);
        }
        JsonObject q = r.json;
        JsonElement out = call(ep, q, r.parts);
        if (out == null) {
            Res res = json(err("-1", "未知接口 " + ep));
            res.status = 404;
            return res;
        }
        return json(out);
    }

    private JsonElement call(String ep, JsonObject q, List<Multipart.Part> parts) {
        if (ep.startsWith("add") && ptKind(ep.substring(3)) >= 0) {
            return savePt(ptKind(ep.substring(3)), q, false);
        }
        if (ep.startsWith("update") && ptKind(ep.substring(6)) >= 0) {
            return savePt(ptKind(ep.substring(6)), q, true);
        }
        switch (ep) {
            // accounts
            case "register": return register(q);
            case "login": return login(q);
            case "forgotPassword": return forgotPassword(q);
            case "updatePassword": return updatePassword(q);
            case "findUserByPhone": return findUserByPhone(q);
            case "im/login": return imLogin(q);
            case "im/send": return imSend(q, parts);
            case "im/fetch": return imFetch(q);
            // profiles
            case "dtInformation": return dtInformation(q);
            case "updateDtPhoto": return updateDtPhoto(q);
            case "ptInformation": return ptInformation(q);
            case "uploadImg": return uploadImg(q, parts);
            case "qrcode": return qrcode(q);
            // relations and groups
            case "addMyDoctorsOrPatients": return addFriend(q);
            case "newMyDoctorsOrPatients": return newFriends(q);
            case "accept": return accept(q);
            case "refused": return refused(q);
            case "removeAccepted": return removeAccepted(q);
            case "myDoctorsOrPatients": return myFriends(q);
            case "focusDoctorsOrPatients": return focus(q);
            case "modifyRemark": return modifyRemark(q);
            case "myGroups": return myGroups(q);
            case "myGroupsUser": return myGroupsUser(q);
            case "queryByGroupId": return queryByGroupId(q);
            case "createGroup": return createGroup(q);
            case "updateGroup": return updateGroup(q);
            case "deleteGroup": return deleteGroup(q);
            // follow-up
            case "planList": return planList(q);
            case "questionList": return questionList(q);
            case "sendFollowUp": return sendFollowUp(q);
            case "followUpCount": return followUpCount(q);
            case "followUpPeople": return followUpPeople(q);
            case "followUpList": return followUpList(q);
            case "followUpDetails": return followUpDetails(q);
            case "answerQuestions": return answerQuestions(q);
            case "beenRead": return beenRead(q);
            case "theirPapers": return theirPapers(q);
            // content
            case "publicity": return publicityAd();
            case "shuffling": return shuffling();
            case "list": return articleList(q);
            case "increase": return increase(q);
            case "isCollection": return isCollection(q);
            case "addCollection": return addCollection(q);
            case "deleteCollection": return deleteCollection(q);
            case "collectionList": return collectionList(q);
            case "sysMsgList": return sysMsgList(q);
            // notices, replies, feedback
            case "dtNoticeDetail": return dtNoticeDetail(q);
            case "addDtNotice": return addDtNotice(q);
            case "updateDtNotice": return updateDtNotice(q);
            case "dtNoticeList": return dtNoticeList(q);
            case "fastReplyList": return fastReplyList(q);
            case "addFastReply": return addFastReply(q);
            case "updateFastReply": return updateFastReply(q);
            case "deleteFastReply": return deleteFastReply(q);
            case "feedback": return feedback(q);
            default: return null;
        }
    }

    // ------------------------------------------------------------------ accounts

    private User createUser(String phone, String password) {
        User u = new User();
        u.phone = phone;
        u.password = password;
        u.type = doctorPhones.contains(phone) ? 0 : 1;
        u.time = now();
        users.put(phone, u);
        Group g = new Group();
        g.id = newId();
        g.owner = phone;
        g.name = "我的好友";
        g.def = 1;
        groups.put(g.id, g);
        if (u.type == 0) {
            Map<String, String> a = new LinkedHashMap<String, String>();
            a.put("dt_archives_id", newId());
            a.put("phone", phone);
            for (String k : DOCTOR_ARCHIVE_KEYS.split(",")) {
                if (k.length() > 0) {
                    a.put(k, "");
                }
            }
            dtArchives.put(phone, a);
            recordOwner.put(a.get("dt_archives_id"), phone);
        }
        return u;
    }

    private JsonObject register(JsonObject q) {
        String phone = str(q, "phone").trim();
        String password = str(q, "password");
        if (!q.has("password")) {
            // phone check: "-1" = not registered yet
            return users.containsKey(phone) ? err("1", "该手机号已注册") : err("-1", "该手机号未注册");
        }
        if (phone.length() < 11 || !phone.matches("[0-9+]+")) {
            return err("1", "手机号格式不正确");
        }
        if (users.containsKey(phone)) {
            return err("1", "该手机号已注册");
        }
        if (password.length() == 0) {
            return err("1", "密码不能为空");
        }
        createUser(phone, password);
        return ok("注册成功");
    }

    private JsonObject login(JsonObject q) {
        User u = users.get(str(q, "phone").trim());
        if (u == null) {
            return err("-1", "该手机号未注册");
        }
        if (!u.password.equals(str(q, "password"))) {
            return err("-1", "用户名或密码错误");
        }
        u.cid = str(q, "cid");
        JsonObject o = ok("登录成功");
        o.addProperty("type", u.type);
        return o;
    }

    private JsonObject forgotPassword(JsonObject q) {
        User u = users.get(str(q, "phone").trim());
        if (u == null) {
            return err("-1", "该手机号未注册");
        }
        if (str(q, "newPassword").length() == 0) {
            return err("-1", "新密码不能为空");
        }
        u.password = str(q, "newPassword");
        return ok("密码重置成功");
    }

    private JsonObject updatePassword(JsonObject q) {
        User u = users.get(str(q, "phone"));
        if (u == null) {
            return err("-1", "用户不存在");
        }
        if (!u.password.equals(str(q, "oldPassword"))) {
            return err("-1", "原密码错误");
        }
        if (str(q, "newPassword").length() == 0) {
            return err("-1", "新密码不能为空");
        }
        u.password = str(q, "newPassword");
        return ok("密码修改成功");
    }

    private JsonObject findUserByPhone(JsonObject q) {
        User u = users.get(str(q, "phone").trim());
        JsonObject o = ok(u == null ? "没有找到该用户" : "");
        o.addProperty("type", u == null ? -1 : u.type);
        return o;
    }

    // ------------------------------------------------------------------ profiles

    private String nameOf(String phone) {
        User u = users.get(phone);
        String name = "";
        if (u != null && u.type == 0) {
            name = dtArchives.get(phone).get("name");
        } else if (ptRecord(0, phone, false) != null) {
            name = ptRecord(0, phone, false).get("name");
        }
        if (name == null || name.length() == 0) {
            name = "hx" + phone.substring(Math.max(0, phone.length() - 4));
        }
        return name;
    }

    private String profileValue(String phone, String key) {
        User u = users.get(phone);
        Map<String, String> m = u != null && u.type == 0 ? dtArchives.get(phone) : ptRecord(0, phone, false);
        String v = m == null ? null : m.get(key);
        return v == null ? "" : v;
    }

    private String diagnosisOf(String phone) {
        Map<String, String> es = ptRecord(3, phone, false);
        return es == null || es.get("diagnosisType") == null ? "" : es.get("diagnosisType");
    }

    private JsonObject dtInformation(JsonObject q) {
        String phone = str(q, "phone");
        User u = users.get(phone);
        if (u == null) {
            JsonObject o = err("-1", "用户不存在");
            o.addProperty("dtInformation", "");
            return o;
        }
        JsonObject o = ok("");
        if (u.type == 0) {
            o.add("dtInformation", toJson(dtArchives.get(phone)));
        } else {
            o.addProperty("dtInformation", "");
        }
        return o;
    }

    private JsonObject updateDtPhoto(JsonObject q) {
        String owner = recordOwner.get(str(q, "dt_archives_id"));
        Map<String, String> a = owner == null ? null : dtArchives.get(owner);
        if (a == null) {
            return err("-1", "医生档案不存在");
        }
        for (Map.Entry<String, JsonElement> e : q.entrySet()) {
            if (DOCTOR_ARCHIVE_KEYS.contains("," + e.getKey() + ",")) {
                a.put(e.getKey(), text(e.getValue()));
            }
        }
        return ok("修改成功");
    }

    private static int ptKind(String name) {
        String[] names = {"Ptarchives", "RelevantMedicalHistory", "HistorySymptoms", "ExistingSymptoms"};
        return Arrays.asList(names).indexOf(name);
    }

    private Map<String, String> ptRecord(int kind, String phone, boolean create) {
        Map<String, String> m = ptRecords.get(kind).get(phone);
        if (m == null && create) {
            m = new LinkedHashMap<String, String>();
            m.put(PT_ID[kind], newId());
            ptRecords.get(kind).put(phone, m);
            recordOwner.put(m.get(PT_ID[kind]), phone);
        }
        return m;
    }

    /** add… and update… of the four patient records: a partial merge, absent keys stay unchanged. */
    private JsonObject savePt(int kind, JsonObject q, boolean update) {
        String phone = recordOwner.get(str(q, PT_ID[kind]));
        if (phone == null || ptRecords.get(kind).get(phone) == null) {
            phone = str(q, "phone");
        }
        if (!users.containsKey(phone)) {
            return err("-1", update ? "档案不存在" : "用户不存在");
        }
        Map<String, String> m = ptRecord(kind, phone, true);
        List<String> ids = Arrays.asList(PT_ID);
        for (Map.Entry<String, JsonElement> e : q.entrySet()) {
            if (!"phone".equals(e.getKey()) && !ids.contains(e.getKey())) {
                m.put(e.getKey(), text(e.getValue()));
            }
        }
        JsonObject o = ok(update ? "修改成功" : "保存成功");
        o.addProperty(PT_ID[kind], m.get(PT_ID[kind]));
        return o;
    }

    private JsonObject ptInformation(JsonObject q) {
        String phone = str(q, "phone");
        if (!users.containsKey(phone)) {
            JsonObject o = err("-1", "用户不存在");
            o.addProperty("ptInformation", "");
            return o;
        }
        JsonObject info = new JsonObject();
        boolean any = false;
        for (int kind = 0; kind < 4; kind++) {
            Map<String, String> m = ptRecord(kind, phone, false);
            if (m == null) {
                continue;
            }
            any = true;
            for (Map.Entry<String, String> e : m.entrySet()) {
                String k = e.getKey();
                if (kind == 2 && INT_KEYS.contains(k) && !"bloody".equals(k)) {
                    putTyped(info, k + "2", e.getValue());
                    if ("diarrhea".equals(k)) {
                        putTyped(info, k, e.getValue());
                    }
                } else {
                    putTyped(info, k, e.getValue());
                }
            }
        }
        JsonObject o = ok("");
        if (any) {
            info.addProperty("phone", phone);
            info.addProperty("clientuser_id", phone);
            o.add("ptInformation", info);
        } else {
            o.addProperty("ptInformation", "");
        }
        return o;
    }

    private static void putTyped(JsonObject o, String key, String value) {
        String base = key.endsWith("2") ? key.substring(0, key.length() - 1) : key;
        if (INT_KEYS.contains(key) || INT_KEYS.contains(base) || LONG_KEYS.contains(key)) {
            try {
                double d = Double.parseDouble(value.trim());
                o.addProperty(key, LONG_KEYS.contains(key) ? (Number) Long.valueOf((long) d) : (Number) Integer.valueOf((int) Math.round(d)));
            } catch (NumberFormatException e) {
                // unknown value: the bean keeps its default
            }
        } else {
            o.addProperty(key, value);
        }
    }

    private JsonObject uploadImg(JsonObject q, List<Multipart.Part> parts) {
        List<String> paths = new ArrayList<String>();
        for (Multipart.Part p : parts) {
            if (p.isFile() && p.data.length > 0 && ("img".equals(p.name) || !"json".equals(p.name))) {
                String type = Images.sniff(p.data);
                String ext = type.startsWith("image/") ? "." + type.substring(6) : extOf(p.filename);
                String path = "u" + newId() + ext;
                putFile(path, p.data, type.startsWith("image/") ? type : p.contentType);
                paths.add(path);
            }
        }
        String type = str(q, "type");
        if ("1".equals(type) || type.length() == 0) {
            if (paths.isEmpty()) {
                return err("-1", "没有收到图片");
            }
            JsonObject o = ok("上传成功");
            o.addProperty("path", paths.get(0));
            return o;
        }
        List<String> all = new ArrayList<String>();
        for (String p : str(q, "existPath").split(";")) {
            if (p.trim().length() > 0) {
                all.add(p.trim());
            }
        }
        all.addAll(paths);
        JsonObject o = ok("上传成功");
        o.addProperty("path", join(all, ";"));
        return o;
    }

    private JsonObject qrcode(JsonObject q) {
        String phone = str(q, "phone");
        User u = users.get(phone);
        if (u == null) {
            return err("-1", "用户不存在");
        }
        String text = (u.type == 0 ? "dt" : "pt") + "http://api.example:8099/pczd/appuser/" + phone;
        String path = "qr-" + safe(phone) + ".png";
        putFile(path, Images.qr(text, 400), "image/png");
        JsonObject o = ok("");
        o.addProperty("path", path);
        return o;
    }

    // ------------------------------------------------------------------ relations

    private static String viewId(Rel r, int side) {
        return r.id + "_" + (side + 1);
    }

    /** Resolves a relationship id as handed out (id_1 originator's view, id_2 recipient's). */
    private Object[] resolve(String vid) {
        int side = -1;
        String base = vid;
        int us = vid.lastIndexOf('_');
        if (us > 0) {
            base = vid.substring(0, us);
            side = "1".equals(vid.substring(us + 1)) ? 0 : "2".equals(vid.substring(us + 1)) ? 1 : -1;
        }
        Rel r = rels.get(base);
        return r == null ? null : new Object[]{r, side};
    }

    private Rel between(String a, String b) {
        for (Rel r : rels.values()) {
            if ((r.orig.equals(a) && r.rec.equals(b)) || (r.orig.equals(b) && r.rec.equals(a))) {
                return r;
            }
        }
        return null;
    }

    private Group defaultGroup(String phone) {
        for (Group g : groups.values()) {
            if (g.owner.equals(phone) && g.def == 1) {
                return g;
            }
        }
        Group g = new Group();
        g.id = newId();
        g.owner = phone;
        g.name = "我的好友";
        g.def = 1;
        groups.put(g.id, g);
        return g;
    }

    private String groupFor(String phone, String gid) {
        Group g = gid == null ? null : groups.get(gid);
        return g != null && g.owner.equals(phone) ? g.id : defaultGroup(phone).id;
    }

    private int typeOf(String phone) {
        User u = users.get(phone);
        return u == null ? -1 : u.type;
    }

    private JsonObject contact(Rel r, int side) {
        String me = r.viewer(side);
        String friend = r.viewer(1 - side);
        JsonObject o = new JsonObject();
        o.addProperty("relationship_id", viewId(r, side));
        o.addProperty("originator", me);
        o.addProperty("recipient", friend);
        o.addProperty("name", nameOf(friend));
        o.addProperty("photo", profileValue(friend, "photo"));
        o.addProperty("note", r.note[side]);
        o.addProperty("focus", r.focus[side]);
        o.addProperty("type", typeOf(friend));
        o.addProperty("recipientType", typeOf(friend));
        o.addProperty("group_id", r.group[side]);
        o.addProperty("sex", profileValue(friend, "sex"));
        o.addProperty("diagnosisType", diagnosisOf(friend));
        o.addProperty("state", r.state);
        return o;
    }

    private List<Rel> friendsOf(String phone) {
        List<Rel> list = new ArrayList<Rel>();
        for (Rel r : rels.values()) {
            if (r.state == 3 && r.sideOf(phone) >= 0) {
                list.add(r);
            }
        }
        return list;
    }

    private JsonObject addFriend(JsonObject q) {
        String me = str(q, "originator");
        String to = str(q, "recipient");
        if (!users.containsKey(me) || !users.containsKey(to)) {
            return err("-1", "用户不存在");
        }
        if (me.equals(to)) {
            return err("-1", "不能添加自己");
        }
        if (typeOf(me) == 1 && typeOf(to) == 1) {
            return err("-3", "患者不能添加患者");
        }
        Rel r = between(me, to);
        if (r != null && r.state == 3) {
            return err("-2", "对方已经是您的好友");
        }
        if (r != null && r.rec.equals(me)) {
            // both asked: the pending request of the other side is accepted
            r.state = 3;
            r.group[1] = groupFor(me, str(q, "group_id"));
            r.group[0] = groupFor(r.orig, r.reqGroup);
            return ok("你们已成为好友");
        }
        if (r == null) {
            r = new Rel();
            r.id = newId();
            r.orig = me;
            r.rec = to;
            rels.put(r.id, r);
        }
        r.verifyMsg = str(q, "verifyMsg");
        r.reqGroup = str(q, "group_id");
        r.time = tick();
        r.hidden = false;
        return ok("请求已发送");
    }

    private JsonObject newFriends(JsonObject q) {
        String me = str(q, "phone");
        List<Rel> list = new ArrayList<Rel>();
        for (Rel r : rels.values()) {
            if (r.rec.equals(me) && !r.hidden) {
                list.add(r);
            }
        }
        Collections.sort(list, new Comparator<Rel>() {
            @Override
            public int compare(Rel a, Rel b) {
                return Long.compare(b.time, a.time);
            }
        });
        JsonArray arr = new JsonArray();
        for (Rel r : list) {
            JsonObject o = new JsonObject();
            o.addProperty("relationship_id", viewId(r, 1));
            o.addProperty("originator", r.orig);
            o.addProperty("recipient", r.rec);
            o.addProperty("name", nameOf(r.orig));
            o.addProperty("photo", profileValue(r.orig, "photo"));
            o.addProperty("type", typeOf(r.orig));
            o.addProperty("state", r.state);
            o.addProperty("createTime", r.time);
            o.addProperty("verifyMsg", r.verifyMsg);
            arr.add(o);
        }
        return list(arr);
    }

    private JsonObject accept(JsonObject q) {
        Object[] res = resolve(str(q, "relationship_id"));
        if (res == null) {
            return err("-1", "该请求已不存在");
        }
        Rel r = (Rel) res[0];
        if (r.state != 3) {
            r.state = 3;
            r.group[1] = groupFor(r.rec, str(q, "group_id"));
            r.group[0] = groupFor(r.orig, r.reqGroup);
        } else if (q.has("group_id")) {
            r.group[1] = groupFor(r.rec, str(q, "group_id"));
        }
        return ok("已添加");
    }

    private JsonObject refused(JsonObject q) {
        Object[] res = resolve(str(q, "relationship_id"));
        if (res == null) {
            return err("-1", "关系不存在");
        }
        rels.remove(((Rel) res[0]).id);
        return ok("");
    }

    private JsonObject removeAccepted(JsonObject q) {
        Object[] res = resolve(str(q, "relationship_id"));
        if (res == null) {
            return err("-1", "关系不存在");
        }
        ((Rel) res[0]).hidden = true;
        return ok("");
    }

    private JsonObject myFriends(JsonObject q) {
        String me = str(q, "phone");
        String search = str(q, "search").trim();
        JsonArray arr = new JsonArray();
        for (Rel r : friendsOf(me)) {
            JsonObject c = contact(r, r.sideOf(me));
            if (search.length() == 0 || str(c, "name").contains(search) || str(c, "note").contains(search)
                    || str(c, "recipient").contains(search)) {
                arr.add(c);
            }
        }
        return list(arr);
    }

    private JsonObject focus(JsonObject q) {
        Object[] res = resolve(str(q, "relationship_id"));
        if (res == null) {
            return err("-1", "关系不存在");
        }
        Rel r = (Rel) res[0];
        int side = (Integer) res[1];
        int f = "1".equals(str(q, "focus")) ? 1 : 0;
        if (side >= 0) {
            r.focus[side] = f;
        } else {
            r.focus[0] = f;
            r.focus[1] = f;
        }
        return ok("");
    }

    private JsonObject modifyRemark(JsonObject q) {
        String me = str(q, "originator");
        Rel r = between(me, str(q, "recipient"));
        if (r == null || r.state != 3) {
            return err("-1", "好友不存在");
        }
        r.note[r.sideOf(me)] = str(q, "note");
        return ok("修改成功");
    }

    // ------------------------------------------------------------------ groups

    private List<Group> groupsOf(String phone) {
        List<Group> list = new ArrayList<Group>();
        if (!users.containsKey(phone)) {
            return list;
        }
        list.add(defaultGroup(phone));
        for (Group g : groups.values()) {
            if (g.owner.equals(phone) && g.def != 1) {
                list.add(g);
            }
        }
        return list;
    }

    private JsonObject groupJson(Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("group_id", g.id);
        o.addProperty("group_name", g.name);
        o.addProperty("def", g.def);
        return o;
    }

    private JsonArray members(Group g) {
        JsonArray arr = new JsonArray();
        for (Rel r : friendsOf(g.owner)) {
            int side = r.sideOf(g.owner);
            if (g.id.equals(r.group[side])) {
                arr.add(contact(r, side));
            }
        }
        return arr;
    }

    private JsonObject myGroups(JsonObject q) {
        JsonArray arr = new JsonArray();
        for (Group g : groupsOf(str(q, "phone"))) {
            arr.add(groupJson(g));
        }
        return list(arr);
    }

    private JsonObject myGroupsUser(JsonObject q) {
        JsonArray arr = new JsonArray();
        for (Group g : groupsOf(str(q, "phone"))) {
            JsonObject o = groupJson(g);
            o.add("members", members(g));
            arr.add(o);
        }
        JsonObject o = ok("");
        o.add("groupMembers", arr);
        return o;
    }

    private JsonObject queryByGroupId(JsonObject q) {
        Group g = groups.get(str(q, "group_id"));
        JsonObject o = g == null ? err("-1", "分组不存在") : ok("");
        o.add("members", g == null ? new JsonArray() : members(g));
        return o;
    }

    /** The relationships named in a "relationships" value (a string of a JSON array of JSON strings, or plain). */
    private List<Rel> listedRels(JsonElement value) {
        List<Rel> list = new ArrayList<Rel>();
        JsonElement e = value;
        if (e != null && e.isJsonPrimitive()) {
            e = parseLenient(e.getAsString());
        }
        if (e == null || e.isJsonNull()) {
            return list;
        }
        JsonArray arr;
        if (e.isJsonArray()) {
            arr = e.getAsJsonArray();
        } else {
            arr = new JsonArray();
            arr.add(e);
        }
        for (JsonElement item : arr) {
            JsonElement it = item.isJsonPrimitive() ? parseLenient(item.getAsString()) : item;
            String id = it != null && it.isJsonObject() ? str(it.getAsJsonObject(), "relationship_id")
                    : item.isJsonPrimitive() ? item.getAsString() : "";
            Object[] res = resolve(id);
            if (res != null) {
                list.add((Rel) res[0]);
            }
        }
        return list;
    }

    private boolean nameTaken(String owner, String name, String exceptId) {
        for (Group g : groups.values()) {
            if (g.owner.equals(owner) && g.name.equals(name) && !g.id.equals(exceptId)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject createGroup(JsonObject q) {
        String phone = str(q, "phone");
        String name = str(q, "group_name").trim();
        if (!users.containsKey(phone)) {
            return err("-1", "用户不存在");
        }
        if (name.length() == 0) {
            return err("-1", "分组名不能为空");
        }
        if (nameTaken(phone, name, "")) {
            return err("-1", "分组名已存在");
        }
        Group g = new Group();
        g.id = newId();
        g.owner = phone;
        g.name = name;
        groups.put(g.id, g);
        for (Rel r : listedRels(q.get("relationships"))) {
            if (r.state == 3 && r.sideOf(phone) >= 0) {
                r.group[r.sideOf(phone)] = g.id;
            }
        }
        JsonObject o = ok("创建成功");
        o.addProperty("group_id", g.id);
        return o;
    }

    private JsonObject updateGroup(JsonObject q) {
        Group g = groups.get(str(q, "group_id"));
        if (g == null) {
            return err("-1", "分组不存在");
        }
        String name = str(q, "group_name").trim();
        if (name.length() > 0 && !name.equals(g.name)) {
            if (nameTaken(g.owner, name, g.id)) {
                return err("-1", "分组名已存在");
            }
            g.name = name;
        }
        String fallback = groupFor(g.owner, str(q, "def_id"));
        List<Rel> listed = listedRels(q.get("relationships"));
        for (Rel r : friendsOf(g.owner)) {
            int side = r.sideOf(g.owner);
            if (listed.contains(r)) {
                r.group[side] = g.id;
            } else if (g.id.equals(r.group[side])) {
                r.group[side] = fallback;
            }
        }
        return ok("修改成功");
    }

    private JsonObject deleteGroup(JsonObject q) {
        Group g = groups.get(str(q, "group_id"));
        if (g == null) {
            return err("-1", "分组不存在");
        }
        if (g.def == 1) {
            return err("-1", "默认分组不能删除");
        }
        String fallback = groupFor(g.owner, str(q, "def_id"));
        for (Rel r : friendsOf(g.owner)) {
            int side = r.sideOf(g.owner);
            if (g.id.equals(r.group[side])) {
                r.group[side] = fallback;
            }
        }
        groups.remove(g.id);
        return ok("删除成功");
    }

    // ------------------------------------------------------------------ follow-up

    private JsonArray sections(Plan p) {
        JsonArray arr = new JsonArray();
        for (int i = 0; p != null && p.scored() && i < p.instructions.size(); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("instructions", p.instructions.get(i));
            o.addProperty("piecewise", p.piecewise.get(2 * i) + "-" + p.piecewise.get(2 * i + 1));
            arr.add(o);
        }
        return arr;
    }

    private JsonObject followUpJson(FollowUp f) {
        Plan p = plans.get(f.planId);
        JsonObject o = new JsonObject();
        o.addProperty("followUp_id", f.id);
        o.addProperty("plan_id", f.planId);
        o.addProperty("title", p == null ? "" : p.title);
        o.addProperty("note", p == null ? "" : p.note);
        o.addProperty("instructions", p == null || !p.scored() ? "" : GSON.toJson(p.instructions));
        o.addProperty("piecewise", p == null || !p.scored() ? "" : GSON.toJson(p.piecewise));
        o.addProperty("createTime", f.time);
        o.addProperty("state", f.state);
        if (f.answer != null) {
            o.addProperty("answer", f.answer);
            o.addProperty("answerTime", f.answerTime);
        }
        o.addProperty("advice", f.advice);
        o.addProperty("repeatTime", f.repeatTime);
        o.addProperty("timeUnit", f.timeUnit);
        o.addProperty("repeatNum", f.repeatNum);
        o.addProperty("dtPhone", f.dt);
        o.addProperty("ptPhone", f.pt);
        if (f.fullMarks != null) {
            o.addProperty("fullMarks", String.valueOf(f.fullMarks));
        }
        if (f.totalScore != null) {
            o.addProperty("totalScore", String.valueOf(f.totalScore));
            o.addProperty("score", String.valueOf(f.totalScore));
        }
        o.add("sectionShows", f.totalScore != null ? sections(p) : new JsonArray());
        o.addProperty("html", "");
        return o;
    }

    private JsonObject planList(JsonObject q) {
        List<Plan> list = new ArrayList<Plan>(plans.values());
        Collections.sort(list, new Comparator<Plan>() {
            @Override
            public int compare(Plan a, Plan b) {
                return Long.compare(b.time, a.time);
            }
        });
        long cursor = toLong(str(q, "createTime"));
        JsonArray arr = new JsonArray();
        for (Plan p : list) {
            if ((cursor <= 0 || p.time < cursor) && arr.size() < PAGE) {
                JsonObject o = new JsonObject();
                o.addProperty("plan_id", p.id);
                o.addProperty("title", p.title);
                o.addProperty("createTime", p.time);
                arr.add(o);
            }
        }
        JsonObject o = list(arr);
        o.addProperty("count", plans.size());
        return o;
    }

    private JsonObject questionList(JsonObject q) {
        Plan p = plans.get(str(q, "plan_id"));
        JsonObject plan = new JsonObject();
        plan.addProperty("plan_id", p == null ? "" : p.id);
        plan.addProperty("title", p == null ? "" : p.title);
        plan.addProperty("note", p == null ? "" : p.note);
        plan.addProperty("instructions", p == null || !p.scored() ? "" : GSON.toJson(p.instructions));
        plan.addProperty("piecewise", p == null || !p.scored() ? "" : GSON.toJson(p.piecewise));
        JsonArray arr = new JsonArray();
        if (p != null) {
            for (JsonObject question : p.questions) {
                arr.add(question);
            }
        }
        JsonObject o = p == null ? err("-1", "问卷不存在") : ok("");
        o.add("plan", plan);
        o.add("list", arr);
        return o;
    }

    private JsonObject sendFollowUp(JsonObject q) {
        String dt = str(q, "dtPhone");
        String pt = str(q, "ptPhone");
        Plan p = plans.get(str(q, "plan_id"));
        if (!users.containsKey(dt) || !users.containsKey(pt)) {
            return err("-1", "用户不存在");
        }
        if (p == null) {
            return err("-1", "问卷不存在");
        }
        FollowUp f = new FollowUp();
        f.id = newId();
        f.planId = p.id;
        f.dt = dt;
        f.pt = pt;
        f.time = tick();
        f.advice = str(q, "advice");
        f.repeatTime = (int) toLong(str(q, "repeatTime"));
        f.repeatNum = (int) toLong(str(q, "repeatNum"));
        f.timeUnit = str(q, "timeUnit");
        if (f.repeatTime != 0 && f.timeUnit.length() == 0) {
            f.timeUnit = "天";
        }
        followUps.put(f.id, f);
        JsonObject o = ok("发送成功");
        o.addProperty("followUp_id", f.id);
        o.addProperty("title", p.title);
        return o;
    }

    /** Follow-ups where phone takes part (as doctor or patient) in request state "1"/"2" (else all), newest first. */
    private List<FollowUp> followUpsOf(String dt, String pt, String state) {
        List<FollowUp> list = new ArrayList<FollowUp>();
        for (FollowUp f : followUps.values()) {
            if ((dt == null || dt.equals(f.dt)) && (pt == null || pt.equals(f.pt))
                    && (!("1".equals(state) || "2".equals(state)) || String.valueOf(f.stateNum()).equals(state))) {
                list.add(0, f);
            }
        }
        Collections.sort(list, new Comparator<FollowUp>() {
            @Override
            public int compare(FollowUp a, FollowUp b) {
                return Long.compare(b.time, a.time);
            }
        });
        return list;
    }

    private List<FollowUp> followUpsOf(String phone, String state) {
        List<FollowUp> list = followUpsOf(null, null, state);
        List<FollowUp> mine = new ArrayList<FollowUp>();
        for (FollowUp f : list) {
            if (phone.equals(f.dt) || phone.equals(f.pt)) {
                mine.add(f);
            }
        }
        return mine;
    }

    private JsonObject followUpCount(JsonObject q) {
        JsonObject o = ok("");
        o.addProperty("count", followUpsOf(str(q, "phone"), str(q, "state")).size());
        return o;
    }

    private JsonObject followUpPeople(JsonObject q) {
        String me = str(q, "phone");
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (FollowUp f : followUpsOf(me, str(q, "state"))) {
            String other = me.equals(f.dt) ? f.pt : f.dt;
            counts.put(other, counts.containsKey(other) ? counts.get(other) + 1 : 1);
        }
        JsonArray arr = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            Rel r = between(me, e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("recipient", e.getKey());
            o.addProperty("name", nameOf(e.getKey()));
            o.addProperty("photo", profileValue(e.getKey(), "photo"));
            o.addProperty("note", r == null || r.state != 3 ? "" : r.note[r.sideOf(me)]);
            o.addProperty("type", typeOf(e.getKey()));
            o.addProperty("count", e.getValue());
            arr.add(o);
        }
        return list(arr);
    }

    private JsonObject followUpList(JsonObject q) {
        long cursor = toLong(str(q, "time"));
        JsonArray arr = new JsonArray();
        for (FollowUp f : followUpsOf(str(q, "dtPhone"), str(q, "ptPhone"), str(q, "state"))) {
            if ((cursor <= 0 || f.time < cursor) && arr.size() < PAGE) {
                arr.add(followUpJson(f));
            }
        }
        return list(arr);
    }

    private JsonObject followUpDetails(JsonObject q) {
        FollowUp f = followUps.get(str(q, "followUp_id"));
        if (f == null) {
            return err("-1", "随访不存在");
        }
        JsonObject o = ok("");
        o.add("followUpDetails", followUpJson(f));
        return o;
    }

    private JsonObject answerQuestions(JsonObject q) {
        FollowUp f = followUps.get(str(q, "followUp_id"));
        if (f == null) {
            return err("-1", "随访不存在");
        }
        Plan p = plans.get(f.planId);
        String answer = str(q, "answer");
        f.answer = answer;
        f.selected = str(q, "selected");
        f.answerTime = now();
        f.state = "未回馈";
        f.read = false;
        if (p != null && p.scored()) {
            int[] score = score(p, answer, f.selected);
            f.fullMarks = score[0];
            f.totalScore = score[1];
        } else {
            f.fullMarks = 0;
            f.totalScore = null;
        }
        JsonObject o = ok("提交成功");
        o.addProperty("fullMarks", f.fullMarks);
        o.addProperty("totalScore", f.totalScore == null ? 0 : f.totalScore);
        o.add("sectionShows", sections(p));
        o.add("followUpDetails", followUpJson(f));
        return o;
    }

    /**
     * Scores answers against a plan: every choice question (点击选择, 下拉菜单, 滑动选择) gives its
     * chosen option's position (1 for the first option); fullMarks is the sum of the option counts.
     * The chosen position comes from the option letter in "selected", else from the answer text.
     */
    private static int[] score(Plan p, String answer, String selected) {
        String[] answers = answer.split("\\$", -1);
        List<String> letters = new ArrayList<String>();
        JsonElement sel = parseLenient(selected);
        if (sel != null && sel.isJsonArray()) {
            for (JsonElement e : sel.getAsJsonArray()) {
                letters.add(e.isJsonNull() ? "" : text(e));
            }
        }
        int full = 0;
        int total = 0;
        for (int i = 0; i < p.questions.size(); i++) {
            JsonObject question = p.questions.get(i);
            if (!CHOICE_TYPES.contains(str(question, "type"))) {
                continue;
            }
            List<String> options = Arrays.asList(str(question, "options").split(";"));
            full += options.size();
            int pos = -1;
            String letter = i < letters.size() ? letters.get(i).trim() : "";
            if (letter.length() == 1 && letter.charAt(0) >= 'A' && letter.charAt(0) - 'A' < options.size()) {
                pos = letter.charAt(0) - 'A';
            } else if (i < answers.length) {
                pos = options.indexOf(answers[i].trim());
            }
            if (pos >= 0) {
                total += pos + 1;
            }
        }
        return new int[]{full, total};
    }

    private JsonObject beenRead(JsonObject q) {
        int n = 0;
        for (FollowUp f : followUpsOf(str(q, "dtPhone"), null, "2")) {
            if (!f.read) {
                f.read = true;
                n++;
            }
        }
        JsonObject o = ok("");
        o.addProperty("count", n);
        return o;
    }

    private JsonObject theirPapers(JsonObject q) {
        if (!plans.containsKey(str(q, "plan_id"))) {
            return err("-1", "问卷不存在");
        }
        JsonObject paper = new JsonObject();
        paper.addProperty("paper_id", newId());
        paper.addProperty("plan_id", str(q, "plan_id"));
        paper.addProperty("answer", str(q, "answer"));
        paper.addProperty("respondents", str(q, "respondents"));
        paper.addProperty("createTime", now());
        papers.add(paper);
        JsonObject o = ok("提交成功");
        o.addProperty("paper_id", str(paper, "paper_id"));
        return o;
    }

    // ------------------------------------------------------------------ content

    private JsonObject publicityAd() {
        JsonObject o = ok("");
        if (publicity == null) {
            o.addProperty("publicity", "");
        } else {
            o.add("publicity", publicity);
        }
        return o;
    }

    private JsonObject shuffling() {
        JsonArray arr = new JsonArray();
        for (JsonObject b : banners) {
            arr.add(b);
        }
        return list(arr);
    }

    private String articleUrl(Article a) {
        return pageBase + "page?id=" + a.id;
    }

    private int collectionCount(String articleId) {
        int n = 0;
        for (JsonObject c : collections.values()) {
            if (articleId.equals(str(c, "consulting_id"))) {
                n++;
            }
        }
        return n;
    }

    private JsonObject articleJson(Article a) {
        JsonObject o = new JsonObject();
        o.addProperty("CONSULTING_ID", a.id);
        o.addProperty("TITLE", a.title);
        o.addProperty("INTRO", a.intro);
        o.addProperty("HTMLCONTENT", a.html);
        o.addProperty("URL", articleUrl(a));
        o.addProperty("IMGPATH", a.img);
        o.addProperty("CREATETIME", a.time);
        o.addProperty("XREAD", a.read);
        o.addProperty("XSHARE", a.share);
        o.addProperty("COLLECTION", collectionCount(a.id));
        o.addProperty("STATE", 1);
        o.addProperty("TYPE", a.type);
        return o;
    }

    private JsonObject articleList(JsonObject q) {
        String type = str(q, "type");
        long cursor = toLong(str(q, "createTime"));
        List<Article> list = new ArrayList<Article>();
        for (Article a : articles.values()) {
            if ((type.length() == 0 || type.equals(a.type)) && (cursor <= 0 || a.time < cursor)) {
                list.add(a);
            }
        }
        Collections.sort(list, new Comparator<Article>() {
            @Override
            public int compare(Article a, Article b) {
                return Long.compare(b.time, a.time);
            }
        });
        JsonArray arr = new JsonArray();
        for (int i = 0; i < list.size() && i < PAGE; i++) {
            arr.add(articleJson(list.get(i)));
        }
        return list(arr);
    }

    private static String articleId(JsonObject q) {
        return q.has("CONSULTING_ID") ? str(q, "CONSULTING_ID") : str(q, "consulting_id");
    }

    private JsonObject increase(JsonObject q) {
        Article a = articles.get(articleId(q));
        if (a == null) {
            return err("-1", "文章不存在");
        }
        if ("2".equals(str(q, "type"))) {
            a.share++;
        } else {
            a.read++;
        }
        return ok("");
    }

    private JsonObject findCollection(String phone, String articleId) {
        for (JsonObject c : collections.values()) {
            if (phone.equals(str(c, "phone")) && articleId.equals(str(c, "consulting_id"))) {
                return c;
            }
        }
        return null;
    }

    private JsonObject isCollection(JsonObject q) {
        JsonObject c = findCollection(str(q, "phone"), articleId(q));
        if (c == null) {
            return err("0", "未收藏");
        }
        JsonObject o = err("1", "已收藏");
        o.addProperty("collection_id", str(c, "collection_id"));
        return o;
    }

    private JsonObject addCollection(JsonObject q) {
        String phone = str(q, "phone");
        String id = articleId(q);
        if (!users.containsKey(phone) || !articles.containsKey(id)) {
            return err("-1", "收藏失败");
        }
        JsonObject c = findCollection(phone, id);
        if (c == null) {
            c = new JsonObject();
            c.addProperty("collection_id", newId());
            c.addProperty("phone", phone);
            c.addProperty("consulting_id", id);
            c.addProperty("createTime", tick());
            collections.put(str(c, "collection_id"), c);
        }
        JsonObject o = ok("收藏成功");
        o.addProperty("collection_id", str(c, "collection_id"));
        return o;
    }

    private JsonObject deleteCollection(JsonObject q) {
        return collections.remove(str(q, "collection_id")) == null ? err("-1", "收藏不存在") : ok("已取消收藏");
    }

    private JsonObject collectionList(JsonObject q) {
        String phone = str(q, "phone");
        long cursor = toLong(str(q, "createTime"));
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : collections.values()) {
            if (phone.equals(str(c, "phone")) && articles.containsKey(str(c, "consulting_id"))
                    && (cursor <= 0 || c.get("createTime").getAsLong() < cursor)) {
                list.add(0, c);
            }
        }
        JsonArray arr = new JsonArray();
        for (int i = 0; i < list.size() && i < PAGE; i++) {
            JsonObject c = list.get(i);
            JsonObject o = articleJson(articles.get(str(c, "consulting_id")));
            o.addProperty("collection_id", str(c, "collection_id"));
            o.addProperty("consulting_id", str(c, "consulting_id"));
            o.addProperty("CREATETIME", c.get("createTime").getAsLong());
            arr.add(o);
        }
        return list(arr);
    }

    private JsonObject sysMsgList(JsonObject q) {
        long cursor = toLong(str(q, "createTime"));
        List<JsonObject> list = new ArrayList<JsonObject>(sysMsgs);
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong());
            }
        });
        JsonArray arr = new JsonArray();
        for (JsonObject m : list) {
            if ((cursor <= 0 || m.get("createTime").getAsLong() < cursor) && arr.size() < PAGE) {
                arr.add(m);
            }
        }
        return list(arr);
    }

    private Res page(String id, String planId) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>");
        Article a = id == null ? null : articles.get(id);
        Plan p = planId == null ? null : plans.get(planId);
        if (a != null) {
            b.append(esc(a.title)).append("</title></head><body><h3>").append(esc(a.title)).append("</h3><p><i>")
                    .append(esc(a.intro)).append("</i></p>").append(a.html);
        } else if (p != null) {
            b.append(esc(p.title)).append("</title></head><body><h3>").append(esc(p.title)).append("</h3><ol>");
            for (JsonObject question : p.questions) {
                b.append("<li>").append(esc(str(question, "content"))).append("</li>");
            }
            b.append("</ol>");
        } else {
            Res res = new Res();
            res.status = 404;
            res.type = "text/html; charset=utf-8";
            res.body = "<html><body>页面不存在</body></html>".getBytes(Multipart.UTF8);
            return res;
        }
        b.append("</body></html>");
        Res res = new Res();
        res.type = "text/html; charset=utf-8";
        res.body = b.toString().getBytes(Multipart.UTF8);
        return res;
    }

    // ------------------------------------------------------------------ notices, replies, feedback

    private JsonObject dtNoticeDetail(JsonObject q) {
        JsonObject n = notices.get(str(q, "phone"));
        JsonObject o = ok("");
        if (n == null) {
            o.addProperty("dtNoticeDetail", "");
        } else {
            o.add("dtNoticeDetail", n);
        }
        return o;
    }

    private JsonObject saveNotice(JsonObject n, JsonObject q) {
        String content = str(q, "content");
        if (content.length() > 300) {
            return err("-1", "公告内容不能超过300字");
        }
        n.addProperty("content", content);
        n.addProperty("isShow", "1".equals(str(q, "isShow")) ? 1 : 0);
        n.addProperty("time", now());
        JsonObject o = ok("保存成功");
        o.addProperty("dtNotice_id", str(n, "dtNotice_id"));
        return o;
    }

    private JsonObject addDtNotice(JsonObject q) {
        String phone = str(q, "phone");
        if (typeOf(phone) != 0) {
            return err("-1", "只有医生可以发布公告");
        }
        JsonObject n = notices.get(phone);
        if (n == null) {
            n = new JsonObject();
            n.addProperty("dtNotice_id", newId());
            n.addProperty("phone", phone);
        }
        JsonObject o = saveNotice(n, q);
        if ("0".equals(str(o, "result"))) {
            notices.put(phone, n);
        }
        return o;
    }

    private JsonObject updateDtNotice(JsonObject q) {
        for (JsonObject n : notices.values()) {
            if (str(n, "dtNotice_id").equals(str(q, "dtNotice_id"))) {
                return saveNotice(n, q);
            }
        }
        return err("-1", "公告不存在");
    }

    private JsonObject dtNoticeList(JsonObject q) {
        String me = str(q, "phone");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Rel r : friendsOf(me)) {
            String doctor = r.viewer(1 - r.sideOf(me));
            JsonObject n = notices.get(doctor);
            if (typeOf(doctor) == 0 && n != null && n.get("isShow").getAsInt() == 1) {
                JsonObject o = new JsonObject();
                o.addProperty("dtNotice_id", str(n, "dtNotice_id"));
                o.addProperty("dtPhone", doctor);
                o.addProperty("name", nameOf(doctor));
                o.addProperty("photo", profileValue(doctor, "photo"));
                o.addProperty("content", str(n, "content"));
                o.addProperty("time", n.get("time").getAsLong());
                list.add(o);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong());
            }
        });
        JsonArray arr = new JsonArray();
        for (JsonObject o : list) {
            arr.add(o);
        }
        return list(arr);
    }

    private JsonObject fastReplyList(JsonObject q) {
        JsonArray arr = new JsonArray();
        for (JsonObject r : fastReplies.values()) {
            if (str(q, "phone").equals(str(r, "phone"))) {
                JsonObject o = new JsonObject();
                o.addProperty("fastReply_id", str(r, "fastReply_id"));
                o.addProperty("content", str(r, "content"));
                arr.add(o);
            }
        }
        return list(arr);
    }

    private JsonObject addFastReply(JsonObject q) {
        if (!users.containsKey(str(q, "phone")) || str(q, "content").trim().length() == 0) {
            return err("-1", "添加失败");
        }
        JsonObject r = new JsonObject();
        r.addProperty("fastReply_id", newId());
        r.addProperty("phone", str(q, "phone"));
        r.addProperty("content", str(q, "content"));
        fastReplies.put(str(r, "fastReply_id"), r);
        JsonObject o = ok("添加成功");
        o.addProperty("fastReply_id", str(r, "fastReply_id"));
        return o;
    }

    private JsonObject updateFastReply(JsonObject q) {
        JsonObject r = fastReplies.get(str(q, "fastReply_id"));
        if (r == null || str(q, "content").trim().length() == 0) {
            return err("-1", "修改失败");
        }
        r.addProperty("content", str(q, "content"));
        return ok("修改成功");
    }

    private JsonObject deleteFastReply(JsonObject q) {
        return fastReplies.remove(str(q, "fastReply_id")) == null ? err("-1", "快捷回复不存在") : ok("删除成功");
    }

    private JsonObject feedback(JsonObject q) {
        if (str(q, "content").trim().length() == 0) {
            return err("-1", "反馈内容不能为空");
        }
        JsonObject f = new JsonObject();
        f.addProperty("feedback_id", newId());
        f.addProperty("phone", str(q, "phone"));
        f.addProperty("content", str(q, "content"));
        f.addProperty("createTime", now());
        feedbacks.add(f);
        return ok("感谢您的反馈");
    }

    // ------------------------------------------------------------------ IM

    private JsonObject imLogin(JsonObject q) {
        User u = users.get(str(q, "username"));
        if (u == null || !u.password.equals(str(q, "password"))) {
            return err("-1", "用户名或密码错误");
        }
        return ok("");
    }

    private JsonObject imSend(JsonObject q, List<Multipart.Part> parts) {
        if (str(q, "to").length() == 0 || str(q, "from").length() == 0) {
            return err("-1", "缺少收发方");
        }
        JsonObject m = q.deepCopy();
        if (str(m, "msg_id").length() == 0) {
            m.addProperty("msg_id", newId());
        }
        if (toLong(str(m, "timestamp")) <= 0) {
            m.addProperty("timestamp", System.currentTimeMillis());
        } else {
            m.addProperty("timestamp", toLong(str(m, "timestamp")));
        }
        if (!m.has("payload") || !m.get("payload").isJsonObject()) {
            m.add("payload", new JsonObject());
        }
        JsonObject payload = m.getAsJsonObject("payload");
        if (!payload.has("bodies") || !payload.get("bodies").isJsonArray()) {
            payload.add("bodies", new JsonArray());
        }
        if (!payload.has("ext") || !payload.get("ext").isJsonObject()) {
            payload.add("ext", new JsonObject());
        }
        for (Multipart.Part p : parts) {
            if (p.isFile() && "file".equals(p.name)) {
                String name = "im" + newId() + "-" + safe(p.filename);
                putFile(name, p.data, p.contentType);
                JsonArray bodies = payload.getAsJsonArray("bodies");
                if (bodies.size() == 0) {
                    bodies.add(new JsonObject());
                }
                JsonObject body = bodies.get(0).getAsJsonObject();
                body.addProperty("url", "http://im.example:8043/pczdIM/im/file?name=" + name);
                if (str(body, "filename").length() == 0) {
                    body.addProperty("filename", safe(p.filename));
                }
            }
        }
        JsonObject stored = m.deepCopy();
        stored.addProperty("seq", messages.size() + 1);
        messages.add(stored);
        JsonObject o = ok("");
        o.add("message", m);
        return o;
    }

    private JsonObject imFetch(JsonObject q) {
        String me = str(q, "username");
        long since = toLong(str(q, "since"));
        JsonArray arr = new JsonArray();
        for (JsonObject m : messages) {
            if (m.get("seq").getAsLong() > since && me.equals(str(m, "to"))) {
                JsonObject c = m.deepCopy();
                c.remove("seq");
                arr.add(c);
            }
        }
        JsonObject o = ok("");
        o.addProperty("seq", messages.size());
        o.add("list", arr);
        return o;
    }

    private Res pullChatRecord(JsonObject q) {
        String a = str(q, "from");
        String b = str(q, "to");
        long before = toLong(str(q, "timestamp"));
        if (before <= 0) {
            before = Long.MAX_VALUE;
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject m : messages) {
            String f = str(m, "from");
            String t = str(m, "to");
            if (((f.equals(a) && t.equals(b)) || (f.equals(b) && t.equals(a))) && m.get("timestamp").getAsLong() < before) {
                list.add(m);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return Long.compare(x.get("timestamp").getAsLong(), y.get("timestamp").getAsLong());
            }
        });
        JsonArray arr = new JsonArray();
        for (JsonObject m : list.subList(Math.max(0, list.size() - 20), list.size())) {
            JsonObject c = m.deepCopy();
            c.remove("seq");
            arr.add(c);
        }
        String text = GSON.toJson(arr);
        StringBuilder ascii = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch < 128) {
                ascii.append(ch);
            } else {
                ascii.append(String.format("\\u%04x", (int) ch));
            }
        }
        Res res = new Res();
        res.body = ascii.toString().getBytes(Multipart.UTF8);
        return res;
    }

    // ------------------------------------------------------------------ files

    private void putFile(String path, byte[] data, String type) {
        files.put(path, data);
        fileTypes.put(path, type == null || type.length() == 0 ? Images.sniff(data) : type);
    }

    private Res file(String path) {
        Res res = new Res();
        byte[] data = path == null ? null : files.get(path.trim());
        if (data == null) {
            res.status = 404;
            res.type = "text/plain; charset=utf-8";
            res.body = "not found".getBytes(Multipart.UTF8);
            return res;
        }
        res.type = fileTypes.get(path.trim());
        res.body = data;
        return res;
    }

    // ------------------------------------------------------------------ helpers

    private String newId() {
        return String.valueOf(++idSeq);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Seconds, but never the same value twice, so cursor paging on createTime loses nothing. */
    private long tick() {
        lastTick = Math.max(now(), lastTick + 1);
        return lastTick;
    }

    private static JsonObject ok(String remark) {
        return err("0", remark);
    }

    private static JsonObject err(String result, String remark) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("remark", remark);
        return o;
    }

    private static JsonObject list(JsonArray arr) {
        JsonObject o = ok("");
        o.add("list", arr);
        return o;
    }

    private static Res json(JsonElement e) {
        Res res = new Res();
        res.body = GSON.toJson(e).getBytes(Multipart.UTF8);
        return res;
    }

    private static JsonObject toJson(Map<String, String> m) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : m.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        return o == null ? "" : text(o.get(key));
    }

    static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static JsonElement parseLenient(String s) {
        if (s == null || s.trim().length() == 0) {
            return null;
        }
        try {
            JsonReader reader = new JsonReader(new StringReader(s));
            reader.setLenient(true);
            return new JsonParser().parse(reader);
        } catch (RuntimeException e) {
            return new JsonPrimitive(s);
        }
    }

    private static long toLong(String s) {
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String join(List<String> list, String sep) {
        StringBuilder b = new StringBuilder();
        for (String s : list) {
            if (b.length() > 0) {
                b.append(sep);
            }
            b.append(s);
        }
        return b.toString();
    }

    /** Keeps file names URL-safe. */
    private static String safe(String name) {
        String s = name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        return s.length() == 0 ? "file" : s;
    }

    private static String extOf(String filename) {
        String s = safe(filename);
        int dot = s.lastIndexOf('.');
        return dot >= 0 ? s.substring(dot) : "";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
