// Stand-in for the app's backend: the in-memory store and every API answer, computed from it.
package com.telvovex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

class StubApi {

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	static final String[] SWITCHES = { "comment", "reply", "friend_request", "friend_question", "mark_helpful", "queued_question" };

	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	final JsonObject ref;
	final Map<Long, JsonObject> users = new LinkedHashMap<Long, JsonObject>();
	final Map<Long, JsonObject> questions = new LinkedHashMap<Long, JsonObject>();
	final Map<Long, JsonObject> answers = new LinkedHashMap<Long, JsonObject>();
	final Map<Long, JsonObject> replies = new LinkedHashMap<Long, JsonObject>();
	final Map<Long, JsonObject> items = new LinkedHashMap<Long, JsonObject>();
	final Map<String, Long> tokens = new HashMap<String, Long>();
	final Map<String, JsonObject> codes = new HashMap<String, JsonObject>();
	final Map<String, byte[]> images = new HashMap<String, byte[]>();
	final Map<Long, List<JsonObject>> inboxes = new HashMap<Long, List<JsonObject>>();
	// "f a b": a and b are friends; "r a b": a asked b; "s u id": u has seen id; "x u qid": u removed a friend question
	final Set<String> marks = new HashSet<String>();
	long nextId = 1000;
	Map<String, String> p;
	Map<String, byte[]> files;
	long me;

	StubApi() throws IOException {
		ref = JsonParser.parseReader(new InputStreamReader(StubApi.class.getResourceAsStream("/stub-data.json"), "UTF-8")).getAsJsonObject();
		for (JsonElement e : ref.getAsJsonArray("images")) {
			JsonObject o = e.getAsJsonObject();
			images.put(S(o, "id"), png(Color.decode(S(o, "color")), o.has("w") ? (int) L(o, "w") : 320, o.has("h") ? (int) L(o, "h") : 320));
		}
		for (JsonElement e : ref.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			JsonObject u = newUser(L(o, "uid"), S(o, "email"), S(o, "password"), S(o, "name"));
			for (String k : new String[] { "gender", "bio", "intro", "question_tags" }) {
				u.add(k, o.get(k));
			}
			JsonArray cats = new JsonArray();
			for (JsonElement c : o.getAsJsonArray("verified_categories")) {
				cats.add(obj("category_name", c));
			}
			put(u, "verified_categories", cats, "verified", true, "images", imgs(o.has("icon") ? S(o, "icon") : null), "_bonus", L(o, "bonus"));
		}
		for (JsonElement e : ref.getAsJsonArray("lectures")) {
			JsonObject o = e.getAsJsonObject();
			put(newQuestion(L(o, "uid"), S(o, "text"), 1, S(o, "image")), "vote_type", 2, "begin_time", now() + L(o, "begin") * 3600, "close_time",
					now() + (L(o, "begin") + L(o, "hours")) * 3600);
		}
		for (JsonElement e : ref.getAsJsonArray("treasures")) {
			JsonObject o = e.getAsJsonObject();
			put(newItem(L(o, "uid"), S(o, "image"), S(o, "comment"), false), "group_id", 1, "desc", o.get("desc"), "price", o.get("price"), "url", o.get("url"));
		}
	}

	// the real time, also where a test runner fakes System's clock
	static long now() {
		return new Date().getTime() / 1000;
	}

	// A JSON object of key/value pairs; a null value stays a JSON null.
	static JsonObject obj(Object... kv) {
		return put(new JsonObject(), kv);
	}

	static JsonObject put(JsonObject o, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
					: v instanceof Boolean ? new JsonPrimitive((Boolean) v) : v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
		}
		return o;
	}

	static long L(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? 0 : e.getAsLong();
	}

	static String S(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static boolean has(JsonArray a, long id) {
		for (JsonElement e : a) {
			if (e.getAsLong() == id) {
				return true;
			}
		}
		return false;
	}

	static byte[] png(Color c, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.setColor(c.darker());
		g.fillOval(w / 4, h / 4, w / 2, h / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static int[] dims(byte[] b) {
		try {
			BufferedImage i = b == null ? null : ImageIO.read(new ByteArrayInputStream(b));
			if (i != null) {
				return new int[] { i.getWidth(), i.getHeight() };
			}
		} catch (IOException e) {
		}
		return new int[] { 320, 320 };
	}

	// Paths starting with "/~/" are made absolute on the request's host by StubServer.
	static JsonObject imgs(String keyOrUrl) {
		if (keyOrUrl == null) {
			return null;
		}
		JsonObject o = new JsonObject();
		for (String s : new String[] { "small", "middle", "large", "middle_l" }) {
			o.addProperty(s, keyOrUrl.contains("/") ? keyOrUrl : "/~/img/" + keyOrUrl);
		}
		return o;
	}

	synchronized byte[] image(String key) {
		return images.get(key);
	}

	JsonObject newUser(long uid, String email, String password, String name) {
		JsonObject n = new JsonObject();
		for (String s : SWITCHES) {
			n.addProperty(s, true);
		}
		JsonObject u = obj("uid", uid, "email", email, "name", name, "gender", 2, "bio", "", "verified", false, "empty_password", password == null,
				"_pw", password, "notifications", n, "privacy_settings", obj("question_lock", 0), "_bindings", new JsonArray());
		users.put(uid, u);
		return u;
	}

	JsonObject newQuestion(long uid, String text, int cid, String photo) {
		long qid = nextId++;
		JsonObject q = obj("qid", qid, "uid", uid, "text", text, "cid", cid, "category_name", S(category(cid), "name"), "time", now(), "ask_public", true,
				"vote_type", 1, "event_id", 0, "closed", 0, "share_count", 0, "images", imgs(photo), "_friends", new JsonArray(), "_votes", new JsonObject());
		questions.put(qid, q);
		return q;
	}

	JsonObject newItem(long uid, String photo, String comment, boolean hidden) {
		long iid = nextId++;
		int[] d = dims(images.get(photo));
		JsonObject it = obj("iid", iid, "uid", uid, "comment", comment, "group_id", 0, "time", now(), "banned", 0, "att_type", 1, "att_width", d[0],
				"att_height", d[1], "images", imgs(photo), "_hidden", hidden);
		items.put(iid, it);
		return it;
	}

	JsonObject category(long cid) {
		for (JsonElement e : ref.getAsJsonArray("categories")) {
			if (L(e.getAsJsonObject(), "cid") == cid) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static Fail fail(String message) {
		return new Fail(-1, message);
	}

	String s(String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	long n(String k) {
		try {
			return Long.parseLong(s(k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	List<Long> ids(String k) {
		List<Long> r = new ArrayList<Long>();
		for (String x : s(k).split(",")) {
			if (x.trim().length() > 0) {
				r.add(Long.parseLong(x.trim()));
			}
		}
		return r;
	}

	long need() {
		if (me == 0) {
			throw new Fail(-100, "Please log in first");
		}
		return me;
	}

	synchronized long session(String auth) {
		if (auth != null) {
			for (String t : auth.split("[\\s,;:=\"]+")) {
				if (tokens.containsKey(t)) {
					return tokens.get(t);
				}
			}
		}
		return 0;
	}

	static String envelope(int code, String message, JsonElement data) {
		JsonObject env = obj("code", code, "message", message);
		return GSON.toJson(code == 0 ? put(env, "data", data) : env);
	}

	synchronized String call(String path, Map<String, String> params, Map<String, byte[]> parts, String auth) {
		p = params;
		files = parts;
		me = session(auth);
		try {
			return envelope(0, "", route(path));
		} catch (Fail f) {
			return envelope(f.code, f.getMessage(), null);
		} catch (RuntimeException e) {
			return envelope(-500, "Bad request: " + e, null);
		}
	}

	boolean friends(long a, long b) {
		return marks.contains("f " + a + " " + b);
	}

	boolean sees(JsonObject q, long viewer) {
		return q.get("ask_public").getAsBoolean() || L(q, "uid") == viewer || has(q.getAsJsonArray("_friends"), viewer);
	}

	boolean seen(long id) {
		return marks.contains("s " + me + " " + id);
	}

	JsonObject stars(JsonObject a) {
		return a.getAsJsonObject("_stars");
	}

	boolean isNew(JsonObject a) {
		return me == L(questions.get(L(a, "qid")), "uid") && me != L(a, "uid") && !seen(L(a, "aid"));
	}

	int newReplies(JsonObject a) {
		int n = 0;
		if (me == L(a, "uid") || me == L(questions.get(L(a, "qid")), "uid")) {
			for (JsonObject r : replies.values()) {
				if (L(r, "aid") == L(a, "aid") && L(r, "uid") != me && !seen(L(r, "rid"))) {
					n++;
				}
			}
		}
		return n;
	}

	JsonObject copy(JsonObject rec) {
		JsonObject o = new JsonObject();
		for (Map.Entry<String, JsonElement> e : rec.entrySet()) {
			if (!e.getKey().startsWith("_")) {
				o.add(e.getKey(), e.getValue().deepCopy());
			}
		}
		return o;
	}

	JsonObject user(long uid) {
		JsonObject u = users.get(uid);
		if (u == null) {
			return null;
		}
		JsonObject o = copy(u);
		int qc = 0, ac = 0, stars = 0, starred = 0;
		Map<String, Integer> cats = new LinkedHashMap<String, Integer>();
		for (JsonObject q : questions.values()) {
			if (L(q, "uid") == uid) {
				qc++;
			}
		}
		for (JsonObject a : answers.values()) {
			if (L(a, "uid") == uid) {
				int k = stars(a).size();
				String c = S(questions.get(L(a, "qid")), "category_name");
				ac++;
				stars += k;
				starred += k > 0 ? 1 : 0;
				cats.put(c, (cats.containsKey(c) ? cats.get(c) : 0) + k);
			}
		}
		int points = 10 * qc + 5 * ac + 20 * stars + (int) L(u, "_bonus");
		JsonArray levels = ref.getAsJsonArray("levels");
		int level = Math.min(levels.size() - 1, 1 + points / 100);
		JsonArray adv = new JsonArray();
		boolean advisor = false;
		for (Map.Entry<String, Integer> e : cats.entrySet()) {
			if (e.getValue() > 0) {
				adv.add(obj("category_name", e.getKey(), "score", e.getValue(), "is_advisor", e.getValue() >= 3 ? 1 : 0));
				advisor |= e.getValue() >= 3;
			}
		}
		return put(o, "question_count", qc, "answer_count", ac, "helpful_count", stars, "helpful_answer_count", starred, "points", points, "credits",
				10 * stars + ac, "level", level, "level_name", levels.get(level), "is_advisor", advisor, "advisor_categories", adv);
	}

	JsonObject question(JsonObject q) {
		JsonObject o = copy(q);
		long qid = L(q, "qid");
		int[] c = new int[3];
		JsonObject votes = q.getAsJsonObject("_votes");
		for (Map.Entry<String, JsonElement> e : votes.entrySet()) {
			c[e.getValue().getAsInt()]++;
		}
		int comments = 0, updated = 0;
		JsonObject mine = null;
		// the answer shown with a question: the viewer's own, in a lecture the lecturer's
		long by = L(q, "event_id") > 0 ? L(questions.get(L(q, "event_id")), "uid") : me;
		for (JsonObject a : answers.values()) {
			if (L(a, "qid") == qid) {
				comments++;
				updated += isNew(a) || newReplies(a) > 0 ? 1 : 0;
				mine = L(a, "uid") == by ? a : mine;
			}
		}
		put(o, "user", user(L(q, "uid")), "vote_neutral", c[0], "vote_positive", c[1], "vote_negative", c[2], "vote_action",
				votes.has("" + me) ? votes.get("" + me).getAsInt() : 0, "comments", comments, "updated_comments", updated, "answer",
				mine == null ? null : answer(mine), "is_new", me != 0 && me != L(q, "uid") && !seen(qid), "direct_question", has(q.getAsJsonArray("_friends"), me));
		if (L(q, "vote_type") == 2 && L(q, "event_id") == 0) {
			o.addProperty("online_status", now() < L(q, "begin_time") ? 0 : now() < L(q, "close_time") ? 1 : 2);
		}
		return o;
	}

	JsonObject answer(JsonObject a) {
		JsonObject o = copy(a);
		JsonObject votes = questions.get(L(a, "qid")).getAsJsonObject("_votes");
		String voter = "" + L(a, "uid");
		int n = 0;
		for (JsonObject r : replies.values()) {
			n += L(r, "aid") == L(a, "aid") ? 1 : 0;
		}
		return put(o, "user", user(L(a, "uid")), "vote_action", votes.has(voter) ? votes.get(voter).getAsInt() : 0, "marked_helpful", stars(a).has("" + me),
				"helpful_count", stars(a).size(), "replies", n, "new_replies", newReplies(a), "is_new", isNew(a) ? 1 : 0, "item", item(L(a, "_iid")));
	}

	JsonObject reply(JsonObject r) {
		return put(copy(r), "user", user(L(r, "uid")), "item", item(L(r, "_iid")));
	}

	JsonObject item(long iid) {
		return items.containsKey(iid) ? copy(items.get(iid)) : null;
	}

	JsonElement render(JsonObject r) {
		if (r.has("rid")) {
			return reply(r);
		}
		if (r.has("aid")) {
			return answer(r);
		}
		if (r.has("qid")) {
			return question(r);
		}
		return r.has("iid") ? item(L(r, "iid")) : user(L(r, "uid"));
	}

	// One page of recs as {total, name:[...]}; without a count, all of them.
	JsonObject page(List<JsonObject> recs, String name, boolean raw) {
		int count = n("count") > 0 ? (int) n("count") : Integer.MAX_VALUE / 2;
		int first = (int) Math.max(0, (n("page") - 1) * count);
		JsonArray a = new JsonArray();
		for (int i = first; i < recs.size() && i < first + count; i++) {
			a.add(raw ? recs.get(i) : render(recs.get(i)));
		}
		return obj("total", recs.size(), "start", first, name, a);
	}

	List<JsonObject> newest(Map<Long, JsonObject> recs) {
		List<JsonObject> l = new ArrayList<JsonObject>(recs.values());
		Collections.reverse(l);
		return l;
	}

	JsonObject q(long qid) {
		JsonObject q = questions.get(qid);
		if (q == null) {
			throw fail("This question has been deleted");
		}
		return q;
	}

	JsonObject a(long aid) {
		JsonObject a = answers.get(aid);
		if (a == null) {
			throw fail("This answer has been deleted");
		}
		return a;
	}

	JsonObject mine(Map<Long, JsonObject> recs, long id, String what) {
		JsonObject r = recs.get(id);
		if (r == null || L(r, "uid") != need()) {
			throw fail("This " + what + " is not yours");
		}
		return r;
	}

	String name() {
		return S(users.get(me), "name");
	}

	void push(long to, String action, String alert, long qid, long aid, long rid, int by) {
		JsonObject u = users.get(to);
		if (u == null || to == me || !u.getAsJsonObject("notifications").get(action).getAsBoolean()) {
			return;
		}
		inbox(to).add(obj("aps", obj("alert", alert), "extra", obj("action", action, "by", by, "qid", qid, "aid", aid, "rid", rid)));
		notifyAll();
	}

	List<JsonObject> inbox(long uid) {
		if (!inboxes.containsKey(uid)) {
			inboxes.put(uid, new LinkedList<JsonObject>());
		}
		return inboxes.get(uid);
	}

	// Waits up to ms for notifications of uid and returns them as one envelope (maybe empty); null once gone[0] is set.
	synchronized String take(long uid, long ms, boolean[] gone) throws InterruptedException {
		List<JsonObject> l = inbox(uid);
		if (l.isEmpty() && !gone[0]) {
			wait(ms);
		}
		if (gone[0]) {
			return null;
		}
		JsonArray a = new JsonArray();
		for (JsonObject n : l) {
			a.add(n);
		}
		l.clear();
		return envelope(0, "", obj("notifications", a));
	}

	String photo(String part) {
		byte[] b = files.get(part);
		if (b != null) {
			String k = String.valueOf(nextId++);
			images.put(k, b);
			return k;
		}
		return s(part).length() > 0 ? s(part) : null;
	}

	// The picture of an answer or reply: an uploaded or linked photo becomes an item, or a box item is used.
	long attach(String comment) {
		String photo = photo("photo");
		if (photo != null) {
			return L(newItem(me, photo, comment, true), "iid");
		}
		if (n("iid") > 0 && !items.containsKey(n("iid"))) {
			throw fail("This picture has been deleted");
		}
		return n("iid");
	}

	void sms(JsonObject o, String link, String text) {
		if (s("phone_contacts").length() == 0) {
			return;
		}
		JsonArray r = new JsonArray();
		for (String m : s("phone_contacts").split(",")) {
			r.add(obj("mobile_id", m, "url", link + "&m=" + m));
		}
		put(o, "sms_receiver", r, "sms_text", name() + " wants your opinion: " + text + " %url%");
	}

	void shareToThirdParties(String param) {
		for (long type : ids(param)) {
			boolean bound = false;
			for (JsonElement b : users.get(need()).getAsJsonArray("_bindings")) {
				bound |= L(b.getAsJsonObject(), "type") == type && L(b.getAsJsonObject(), "status") == 1;
			}
			if (!bound) {
				throw new Fail(-201, "The account binding has expired, please bind it again");
			}
		}
	}

	JsonObject login(JsonObject u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		me = L(u, "uid");
		tokens.put(token, me);
		return obj("access_token", token, "access_token_secret", UUID.randomUUID().toString().replace("-", ""), "user", user(me));
	}

	JsonObject byEmail(String email) {
		for (JsonObject u : users.values()) {
			if (S(u, "email").equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	List<JsonObject> publicQuestions(boolean events) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject q : newest(questions)) {
			if (q.get("ask_public").getAsBoolean() && (L(q, "event_id") > 0) == events && (n("cid") == 0 || L(q, "cid") == n("cid"))) {
				l.add(q);
			}
		}
		return l;
	}

	List<JsonObject> friendQuestions() {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject q : newest(questions)) {
			long owner = L(q, "uid");
			if (owner != need() && L(q, "event_id") == 0 && sees(q, me) && (friends(me, owner) || has(q.getAsJsonArray("_friends"), me))
					&& !marks.contains("x " + me + " " + L(q, "qid"))) {
				l.add(q);
			}
		}
		return l;
	}

	boolean answeredBy(long qid, long uid, boolean verified) {
		for (JsonObject a : answers.values()) {
			if (L(a, "qid") == qid && (verified ? users.get(L(a, "uid")).get("verified").getAsBoolean() : L(a, "uid") == uid)) {
				return true;
			}
		}
		return false;
	}

	List<JsonObject> queued() {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject q : publicQuestions(false)) {
			if (L(q, "vote_type") != 2 && L(q, "uid") != need() && !answeredBy(L(q, "qid"), 0, true)) {
				l.add(q);
			}
		}
		return l;
	}

	List<JsonObject> users(String relation) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject u : users.values()) {
			long id = L(u, "uid");
			if (relation.equals("f") ? friends(need(), id) : relation.equals("r") ? marks.contains("r " + id + " " + need()) : u.get("verified").getAsBoolean()) {
				l.add(u);
			}
		}
		return l;
	}

	void removeAnswer(long aid) {
		answers.remove(aid);
		for (JsonObject r : new ArrayList<JsonObject>(replies.values())) {
			if (L(r, "aid") == aid) {
				replies.remove(L(r, "rid"));
			}
		}
	}

	JsonArray unbind(long uid, long type) {
		JsonArray bindings = users.get(uid).getAsJsonArray("_bindings");
		for (int i = bindings.size() - 1; i >= 0; i--) {
			if (L(bindings.get(i).getAsJsonObject(), "type") == type) {
				bindings.remove(i);
			}
		}
		return bindings;
	}

	JsonElement route(String path) {
		JsonObject o = new JsonObject();
		if (path.equals("/user/login")) {
			JsonObject u = byEmail(s("account"));
			if (u == null || S(u, "_pw").length() == 0 || !s("password").equals(S(u, "_pw"))) {
				throw fail("Wrong email or password");
			}
			return login(u);
		} else if (path.equals("/user/register")) {
			String email = s("email");
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw fail("Please enter a valid email");
			} else if (s("password").length() < 6) {
				throw fail("The password needs at least 6 characters");
			} else if (byEmail(email) != null) {
				throw fail("This email is already registered");
			}
			JsonObject u = newUser(nextId++, email, s("password"), email.substring(0, email.indexOf('@')));
			u.addProperty("birthday", n("birthday"));
			return login(u);
		} else if (path.equals("/oauth/login") || path.equals("/oauth/bind")) {
			String code = UUID.randomUUID().toString().replace("-", "");
			codes.put(code, obj("type", n("third_party"), "uid", path.equals("/oauth/bind") ? need() : 0));
			return obj("authorize_url", "/~/oauth/authorize?code=" + code, "callback_url", "/~/oauth/done");
		} else if (path.equals("/oauth/callback")) {
			Map<String, String> cb = new HashMap<String, String>();
			String url = s("callback_url");
			StubServer.form(url.substring(url.indexOf('?') + 1), cb);
			String code = cb.containsKey("code") ? cb.get("code") : "";
			JsonObject c = codes.remove(code);
			if (c == null) {
				throw fail("The authorization failed, please try again");
			}
			long type = L(c, "type"), uid = L(c, "uid");
			String account = cb.containsKey("account") && cb.get("account").trim().length() > 0 ? cb.get("account").trim() : "guest" + code.substring(0, 6);
			boolean fresh = false;
			for (JsonObject u : users.values()) {
				for (JsonElement b : u.getAsJsonArray("_bindings")) {
					if (uid == 0 && L(b.getAsJsonObject(), "type") == type && S(b.getAsJsonObject(), "id").equals(account)) {
						uid = L(u, "uid");
					}
				}
			}
			if (uid == 0) {
				fresh = true;
				uid = L(newUser(nextId++, null, null, account), "uid");
			}
			unbind(uid, type).add(obj("id", account, "type", type, "status", 1));
			o = L(c, "uid") == 0 ? put(login(users.get(uid)), "third_party_info", obj("name", account, "email", account.contains("@") ? account : null))
					: obj("user", user(uid));
			return put(o, "is_new_user", fresh ? 1 : 0, "thirdPartyFlag", type);
		} else if (path.equals("/user/bindings")) {
			o.add("bindings", users.get(need()).getAsJsonArray("_bindings").deepCopy());
			return o;
		} else if (path.equals("/user/unbind")) {
			unbind(need(), n("third_party"));
			return o;
		} else if (path.equals("/user/get")) {
			JsonObject u = user(n("uid") > 0 ? n("uid") : need());
			if (u == null) {
				throw fail("No such user");
			}
			return u;
		} else if (path.equals("/user/update")) {
			JsonObject u = users.get(need());
			if (p.containsKey("question_lock")) {
				u.getAsJsonObject("privacy_settings").addProperty("question_lock", n("question_lock"));
			}
			for (JsonElement e : ref.getAsJsonArray("provinces")) {
				JsonObject prov = e.getAsJsonObject();
				if (S(prov, "prov_id").equals(s("province"))) {
					u.add("province", obj("prov_id", prov.get("prov_id"), "name", prov.get("name")));
				}
				for (JsonElement city : prov.getAsJsonArray("cities")) {
					if (S(city.getAsJsonObject(), "city_id").equals(s("city"))) {
						u.add("city", city.deepCopy());
					}
				}
			}
			if (p.containsKey("password")) {
				if (S(u, "_pw").length() > 0 && !S(u, "_pw").equals(s("old_password"))) {
					throw fail("The old password is wrong");
				} else if (s("password").length() < 6) {
					throw fail("The password needs at least 6 characters");
				}
				u.addProperty("_pw", s("password"));
				u.addProperty("empty_password", false);
			}
			if (s("name").length() > 0) {
				u.addProperty("name", s("name"));
			}
			for (String k : new String[] { "bio", "question_tags" }) {
				if (p.containsKey(k)) {
					u.addProperty(k, s(k));
				}
			}
			for (String k : new String[] { "birthday", "gender" }) {
				if (p.containsKey(k)) {
					u.addProperty(k, n(k));
				}
			}
			for (String k : SWITCHES) {
				if (p.containsKey("notify_" + k)) {
					u.getAsJsonObject("notifications").addProperty(k, s("notify_" + k).equals("1"));
				}
			}
			if (files.containsKey("icon")) {
				u.add("images", imgs(photo("icon")));
			}
			return user(me);
		} else if (path.equals("/user/search")) {
			JsonArray a = new JsonArray();
			String q = s("q").toLowerCase();
			for (JsonObject u : users.values()) {
				if (q.length() > 0 && (S(u, "name").toLowerCase().contains(q) || S(u, "email").toLowerCase().contains(q))) {
					a.add(user(L(u, "uid")));
				}
			}
			o.add("users", a);
			return a.size() == 0 ? null : o;
		} else if (path.equals("/user/verified")) {
			return page(users("v"), "users", false);
		} else if (path.equals("/top/weekly")) {
			final Map<Long, Integer> score = new HashMap<Long, Integer>();
			long since = now() - 7 * 86400;
			for (JsonObject a : answers.values()) {
				long uid = L(a, "uid");
				int k = 0;
				if (n("type") == 2) {
					k = L(a, "time") >= since ? 1 : 0;
				} else {
					for (Map.Entry<String, JsonElement> e : stars(a).entrySet()) {
						k += e.getValue().getAsLong() >= since ? 1 : 0;
					}
				}
				if (k > 0) {
					score.put(uid, (score.containsKey(uid) ? score.get(uid) : 0) + k);
				}
			}
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject u : users.values()) {
				if (score.containsKey(L(u, "uid"))) {
					l.add(u);
				}
			}
			Collections.sort(l, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					return score.get(L(b, "uid")) - score.get(L(a, "uid"));
				}
			});
			return page(l, "users", false);
		} else if (path.equals("/category/get")) {
			JsonObject u = users.get(me);
			o.add("categories", ref.get("categories").deepCopy());
			o.add("selected", (u != null && u.has("_filter") ? u.get("_filter") : ref.get("selected")).deepCopy());
			return o;
		} else if (path.equals("/filter/set")) {
			JsonArray a = new JsonArray();
			for (long cid : ids("cids")) {
				a.add(cid);
			}
			users.get(need()).add("_filter", a);
			return o;
		} else if (path.equals("/geo/areas")) {
			o.add("provinces", ref.get("provinces").deepCopy());
			return o;
		} else if (path.equals("/tag/get")) {
			o.add("tags", ref.get("tags"));
			return o;
		} else if (path.equals("/event/banner")) {
			JsonArray a = new JsonArray();
			for (JsonElement e : ref.getAsJsonArray("banners")) {
				a.add(obj("images", imgs(S(e.getAsJsonObject(), "image")), "url", e.getAsJsonObject().get("url")));
			}
			return obj("banners", a);
		} else if (path.equals("/event/apps")) {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonElement e : ref.getAsJsonArray("apps")) {
				JsonObject app = e.getAsJsonObject().deepCopy();
				if (L(app, "category") == n("category")) {
					app.add("icon", imgs(S(app, "icon")));
					l.add(app);
				}
			}
			return page(l, "apps", true);
		} else if (path.equals("/misc/get_upgrade_info") || path.equals("/marker/get") || path.equals("/question/category/suggest")) {
			return o;
		} else if (path.equals("/question/add")) {
			need();
			JsonObject cat = category(n("cid"));
			if (s("text").length() == 0) {
				throw fail("Please write your question");
			} else if (cat == null) {
				throw fail("Please choose a category");
			}
			shareToThirdParties("sync_with");
			JsonObject q = newQuestion(me, s("text"), (int) n("cid"), photo("photo"));
			long qid = L(q, "qid");
			q.addProperty("share_count", ids("sync_with").isEmpty() ? 0 : 1);
			q.addProperty("ask_public", !s("ask_public").equals("0"));
			q.addProperty("vote_type", p.containsKey("vote_type") ? n("vote_type") : 1);
			q.addProperty("event_id", n("event_id"));
			for (long uid : ids("friend_uids")) {
				q.getAsJsonArray("_friends").add(uid);
			}
			for (JsonObject u : new ArrayList<JsonObject>(users.values())) {
				long uid = L(u, "uid");
				if (L(q, "event_id") > 0) {
					break;
				} else if (sees(q, uid) && (friends(me, uid) || has(q.getAsJsonArray("_friends"), uid))) {
					push(uid, "friend_question", name() + " asked: " + s("text"), qid, 0, 0, 0);
				} else if (q.get("ask_public").getAsBoolean() && u.get("verified").getAsBoolean()) {
					push(uid, "queued_question", "A question waits for an expert: " + s("text"), qid, 0, 0, 0);
				}
			}
			o = question(q);
			sms(o, "/~/share?qid=" + qid, s("text"));
			return o;
		} else if (path.equals("/question/share") || path.equals("/answer/share")) {
			JsonObject a = path.equals("/answer/share") ? a(n("aid")) : null;
			JsonObject q = q(a != null ? L(a, "qid") : n("qid")), shared = a != null ? a : q;
			if (!p.containsKey("phone_contacts")) {
				shareToThirdParties("third_parties");
			}
			shared.addProperty("share_count", L(shared, "share_count") + 1);
			if (p.containsKey("phone_contacts")) {
				o = question(q);
				sms(o, "/~/share?qid=" + L(q, "qid") + (a != null ? "&aid=" + L(a, "aid") : ""), S(q, "text"));
			}
			return o;
		} else if (path.equals("/vote/add") || path.equals("/vote/remove")) {
			JsonObject q = q(n("qid"));
			if (L(q, "uid") == need()) {
				throw fail("You cannot vote on your own question");
			}
			if (path.equals("/vote/add")) {
				q.getAsJsonObject("_votes").addProperty("" + me, n("vote_action"));
			} else {
				q.getAsJsonObject("_votes").remove("" + me);
			}
			return question(q);
		} else if (path.equals("/question/get")) {
			JsonObject q = q(n("qid"));
			if (!sees(q, me)) {
				throw fail("This question is only for the asker's friends");
			}
			o = question(q);
			marks.add("s " + me + " " + L(q, "qid"));
			return o;
		} else if (path.equals("/question/answers")) {
			JsonObject q = q(n("qid"));
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject a : newest(answers)) {
				if (L(a, "qid") == L(q, "qid")) {
					l.add(a);
				}
			}
			o = page(l, "answers", false);
			for (JsonObject a : l) {
				if (me == L(q, "uid")) {
					marks.add("s " + me + " " + L(a, "aid"));
				}
			}
			return o;
		} else if (path.equals("/question/delete")) {
			for (long qid : ids("qid")) {
				mine(questions, qid, "question");
				questions.remove(qid);
				for (JsonObject a : new ArrayList<JsonObject>(answers.values())) {
					if (L(a, "qid") == qid) {
						removeAnswer(L(a, "aid"));
					}
				}
			}
			return o;
		} else if (path.equals("/question/asked")) {
			long uid = n("uid") > 0 ? n("uid") : need();
			long lock = L(users.get(uid).getAsJsonObject("privacy_settings"), "question_lock");
			List<JsonObject> l = new ArrayList<JsonObject>();
			if (uid == me || lock == 0 || (lock < 3 && friends(me, uid))) {
				for (JsonObject q : newest(questions)) {
					if (L(q, "uid") == uid && sees(q, me)) {
						l.add(q);
					}
				}
			}
			return page(l, "questions", false);
		} else if (path.equals("/question/commented")) {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject a : newest(answers)) {
				JsonObject q = questions.get(L(a, "qid"));
				if (L(a, "uid") == need() && !l.contains(q)) {
					l.add(q);
				}
			}
			return page(l, "questions", false);
		} else if (path.equals("/question/new") || path.equals("/question/public")) {
			return page(publicQuestions(false), "questions", false);
		} else if (path.equals("/question/event")) {
			return page(publicQuestions(true), "questions", false);
		} else if (path.equals("/question/hot")) {
			List<JsonObject> l = publicQuestions(false);
			final Map<JsonObject, Integer> score = new HashMap<JsonObject, Integer>();
			for (JsonObject q : l) {
				int k = q.getAsJsonObject("_votes").size();
				for (JsonObject a : answers.values()) {
					k += L(a, "qid") == L(q, "qid") ? 2 : 0;
				}
				score.put(q, k);
			}
			Collections.sort(l, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					return score.get(b) - score.get(a);
				}
			});
			return page(l, "questions", false);
		} else if (path.equals("/question/friend")) {
			return page(friendQuestions(), "questions", false);
		} else if (path.equals("/question/friend/count")) {
			int k = 0;
			for (JsonObject q : friendQuestions()) {
				k += seen(L(q, "qid")) ? 0 : 1;
			}
			o.addProperty("total", k);
			return o;
		} else if (path.equals("/question/friend/remove")) {
			for (long qid : ids("qids")) {
				marks.add("x " + need() + " " + qid);
			}
			return o;
		} else if (path.equals("/question/queued") || path.equals("/question/queued/new_count")) {
			List<JsonObject> l = queued();
			JsonObject u = users.get(me);
			int k = 0;
			for (JsonObject q : l) {
				k += L(q, "qid") >= L(u, "_queued") ? 1 : 0;
			}
			if (path.equals("/question/queued")) {
				o = page(l, "questions", false);
				u.addProperty("_queued", nextId);
			}
			o.addProperty("new_count", k);
			return o;
		} else if (path.equals("/question/activity")) {
			List<JsonObject> l = new ArrayList<JsonObject>();
			long lecture = n("activity_id");
			for (JsonObject q : newest(questions)) {
				if (lecture == 0 ? L(q, "vote_type") == 2 && L(q, "event_id") == 0 : L(q, "event_id") == lecture
						&& (n("status") != 1 || !answeredBy(L(q, "qid"), L(q(lecture), "uid"), false))) {
					l.add(q);
				}
			}
			return page(l, "questions", false);
		} else if (path.equals("/question/mark")) {
			q(n("qid")).addProperty("closed", 1);
			return o;
		} else if (path.equals("/answer/add")) {
			JsonObject q = q(n("qid"));
			if (!sees(q, need())) {
				throw fail("This question is only for the asker's friends");
			} else if (L(q, "closed") == 1) {
				throw fail("This question is closed");
			}
			long aid = nextId++;
			JsonObject a = obj("aid", aid, "qid", L(q, "qid"), "uid", me, "comment", s("comment"), "time", now(), "closed", 0, "blocked", 0, "share_count", 0,
					"_iid", attach(s("comment")), "_stars", new JsonObject());
			answers.put(aid, a);
			push(L(q, "uid"), "comment", name() + " answered your question: " + s("comment"), L(q, "qid"), aid, 0, 0);
			return answer(a);
		} else if (path.equals("/answer/get")) {
			JsonObject a = a(n("aid"));
			o = answer(a);
			if (me == L(questions.get(L(a, "qid")), "uid")) {
				marks.add("s " + me + " " + L(a, "aid"));
			}
			return o;
		} else if (path.equals("/answer/delete")) {
			for (long aid : ids("aid")) {
				mine(answers, aid, "answer");
				removeAnswer(aid);
			}
			return o;
		} else if (path.equals("/answer/block") || path.equals("/answer/close_reply")) {
			JsonObject a = a(n("aid"));
			boolean block = path.equals("/answer/block");
			if (need() != L(questions.get(L(a, "qid")), "uid") && (block || me != L(a, "uid"))) {
				throw fail(block ? "Only the asker can delete this answer" : "Only the asker and the answerer can close this conversation");
			}
			a.addProperty(block ? "blocked" : "closed", 1);
			return o;
		} else if (path.equals("/answer/mark_helpful") || path.equals("/answer/unmark_helpful")) {
			JsonObject a = a(n("aid"));
			if (L(a, "uid") == need()) {
				throw fail("You cannot star your own answer");
			} else if (path.equals("/answer/unmark_helpful")) {
				stars(a).remove("" + me);
			} else if (L(a, "blocked") == 1) {
				throw fail("You cannot star a deleted answer");
			} else if (!stars(a).has("" + me)) {
				stars(a).addProperty("" + me, now());
				push(L(a, "uid"), "mark_helpful", name() + " starred your answer", L(a, "qid"), L(a, "aid"), 0, 0);
			}
			return answer(a);
		} else if (path.equals("/answer/helpful")) {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject a : newest(answers)) {
				for (Map.Entry<String, JsonElement> e : L(a, "uid") == need() ? stars(a).entrySet() : new JsonObject().entrySet()) {
					l.add(obj("qid", a.get("qid"), "aid", a.get("aid"), "category_name", questions.get(L(a, "qid")).get("category_name"), "user",
							user(Long.parseLong(e.getKey())), "time", e.getValue()));
				}
			}
			return page(l, "markers", true);
		} else if (path.equals("/reply/add")) {
			JsonObject a = a(n("aid"));
			long asker = L(questions.get(L(a, "qid")), "uid");
			if (need() != asker && me != L(a, "uid")) {
				throw fail("Only the asker and the answerer talk here");
			} else if (L(a, "closed") == 1) {
				throw fail("This conversation is closed");
			}
			long rid = nextId++;
			JsonObject r = obj("rid", rid, "aid", a.get("aid"), "uid", me, "text", s("text"), "time", now(), "_iid", attach(s("text")));
			replies.put(rid, r);
			push(me == asker ? L(a, "uid") : asker, "reply", name() + ": " + s("text"), L(a, "qid"), L(a, "aid"), rid, me == asker ? 0 : 1);
			return reply(r);
		} else if (path.equals("/reply/get")) {
			JsonObject a = a(n("aid"));
			JsonArray l = new JsonArray();
			for (JsonObject r : replies.values()) {
				if (L(r, "aid") == L(a, "aid") && L(r, "rid") > n("after_id")) {
					l.add(reply(r));
					marks.add("s " + me + " " + L(r, "rid"));
				}
			}
			return obj("replies", l);
		} else if (path.equals("/item/get")) {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject it : newest(items)) {
				if (L(it, "group_id") == n("group_id") && L(it, "uid") == need() && !it.get("_hidden").getAsBoolean()) {
					l.add(it);
				}
			}
			return page(l, "items", false);
		} else if (path.equals("/item/add")) {
			need();
			if (!files.containsKey("photo")) {
				throw fail("Please choose a picture");
			}
			JsonObject it = newItem(me, photo("photo"), s("comment"), false);
			it.addProperty("att_type", p.containsKey("att_type") ? n("att_type") : 1);
			return item(L(it, "iid"));
		} else if (path.equals("/item/update")) {
			mine(items, n("iid"), "picture").addProperty("comment", s("comment"));
			return item(n("iid"));
		} else if (path.equals("/item/collect")) {
			JsonObject from = items.get(n("iid"));
			if (from == null) {
				throw fail("This picture has been deleted");
			}
			JsonObject it = newItem(need(), null, s("comment"), false);
			for (String k : new String[] { "group_id", "images", "att_width", "att_height", "att_type", "desc", "price", "url" }) {
				if (from.has(k)) {
					it.add(k, from.get(k).deepCopy());
				}
			}
			return item(L(it, "iid"));
		} else if (path.equals("/item/delete")) {
			o = item(L(mine(items, n("iid"), "picture"), "iid"));
			items.remove(n("iid"));
			return o;
		} else if (path.equals("/friend/add")) {
			for (long uid : ids("friend_uids")) {
				if (uid == need() || !users.containsKey(uid) || friends(me, uid)) {
					continue;
				} else if (marks.remove("r " + uid + " " + me)) {
					marks.add("f " + me + " " + uid);
					marks.add("f " + uid + " " + me);
				} else if (marks.add("r " + me + " " + uid)) {
					push(uid, "friend_request", name() + " wants to be your friend", 0, 0, 0, 0);
				}
			}
			return o;
		} else if (path.equals("/friend/get")) {
			return page(users("f"), "friends", false);
		} else if (path.equals("/friend/request/get")) {
			return page(users("r"), "friends", false);
		} else if (path.equals("/friend/request/count")) {
			o.addProperty("total", users("r").size());
			return o;
		} else if (path.equals("/friend/accept") || path.equals("/friend/reject") || path.equals("/friend/remove")) {
			for (long uid : ids("friend_uids")) {
				if (path.equals("/friend/remove")) {
					marks.remove("f " + need() + " " + uid);
					marks.remove("f " + uid + " " + me);
				} else if (marks.remove("r " + uid + " " + need()) && path.equals("/friend/accept")) {
					marks.add("f " + me + " " + uid);
					marks.add("f " + uid + " " + me);
				}
			}
			return o;
		} else if (path.equals("/friend/status")) {
			o.addProperty("status", friends(need(), n("uid")) ? 1 : marks.contains("r " + me + " " + n("uid")) ? 2 : 0);
			return o;
		}
		throw new Fail(-404, "Unknown request " + path);
	}

	// Bing-like image search over the pictures the store holds, found by their words.
	synchronized String search(Map<String, String> q) {
		// Only the query text is read here; AppId, Sources and the other Bing parameters are
		// ignored, so a request with no AppId still gets results, which Bing's API refused.
		String terms = (q.containsKey("Query") ? q.get("Query") : q.containsKey("q") ? q.get("q") : "").replace("'", "").replace("\"", "").trim().toLowerCase();
		Map<String, String> found = new LinkedHashMap<String, String>();
		for (JsonObject x : newest(questions)) {
			if (x.get("ask_public").getAsBoolean()) {
				hit(found, S(x, "text"), x, terms);
			}
		}
		for (JsonObject x : newest(items)) {
			if (!x.get("_hidden").getAsBoolean()) {
				hit(found, S(x, "comment") + " " + S(x, "desc"), x, terms);
			}
		}
		for (JsonElement e : ref.getAsJsonArray("images")) {
			hit(found, S(e.getAsJsonObject(), "title"), obj("images", imgs(S(e.getAsJsonObject(), "id"))), terms);
		}
		int offset = q.containsKey("Image.Offset") ? Integer.parseInt(q.get("Image.Offset")) : 0;
		// Image.Count has no upper bound here, unlike Bing's API, which limited how many results
		// one request could ask for.
		int count = q.containsKey("Image.Count") ? Integer.parseInt(q.get("Image.Count")) : 20;
		JsonArray results = new JsonArray();
		List<String> urls = new ArrayList<String>(found.keySet());
		for (int i = offset; i < urls.size() && i < offset + count; i++) {
			String url = urls.get(i);
			int[] d = dims(images.get(url.substring(url.lastIndexOf('/') + 1)));
			// Thumbnail repeats the full image's URL and size, where Bing gave a separate, smaller
			// thumbnail image.
			results.add(obj("Title", found.get(url), "MediaUrl", url, "Url", url, "Width", d[0], "Height", d[1], "Thumbnail",
					obj("Url", url, "Width", d[0], "Height", d[1])));
		}
		return GSON.toJson(obj("SearchResponse", obj("Query", obj("SearchTerms", terms), "Image", obj("Total", urls.size(), "Offset", offset, "Results", results))));
	}

	static void hit(Map<String, String> found, String text, JsonObject rec, String terms) {
		String url = rec.has("images") && !rec.get("images").isJsonNull() ? S(rec.getAsJsonObject("images"), "large") : "";
		for (String w : terms.split("\\s+")) {
			if (!text.toLowerCase().contains(w)) {
				return;
			}
		}
		if (url.length() > 0 && !found.containsKey(url)) {
			found.put(url, text);
		}
	}

	// The few web pages: the OAuth authorize and callback pages and the page an SMS link opens.
	synchronized String html(String path, Map<String, String> q) {
		String body = null;
		if (path.equals("/oauth/authorize") && codes.containsKey(q.get("code"))) {
			String code = q.get("code");
			body = "<form action=\"/~/oauth/done\"><input type=\"hidden\" name=\"code\" value=\"" + code
					+ "\">Account <input name=\"account\"> <input type=\"submit\" value=\"Allow\"></form><p><a href=\"/~/oauth/done?code=" + code
					+ "\">Allow with a new account</a></p>";
		} else if (path.equals("/oauth/done")) {
			body = "<p>Signed in.</p>";
		} else if (path.equals("/share") && q.containsKey("qid") && questions.containsKey(Long.parseLong(q.get("qid")))) {
			JsonObject x = questions.get(Long.parseLong(q.get("qid")));
			JsonObject a = q.containsKey("aid") ? answers.get(Long.parseLong(q.get("aid"))) : null;
			body = "<p>" + esc(S(x, "text")) + "</p><img src=\"" + (x.get("images").isJsonNull() ? "" : S(x.getAsJsonObject("images"), "large")) + "\">" + (a == null ? "" : "<p>" + esc(S(a, "comment")) + "</p>");
		}
		return body == null ? null : "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;");
	}
}
