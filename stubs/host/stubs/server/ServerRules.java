/*
 * Stand-in for the app's server (api.cardshare.example): the rules it applies to each request.
 * A small working replacement written from the app's callers, not the real service. State lives
 * in memory for the run; what a server holds before any user comes from stubs/server-seed.json.
 * SMS and mail are not sent: they are printed (and kept in outbox).
 *
 * Request records are read by the property names the app uses. Records built only by
 * CardPostUtils are read by these fields (beyond the header imei, uuid, token):
 *   PostContactRecord contact; ActiveRecord contacts (List<Contact>, else the stored card);
 *   PostExchangeRequestRecord type ("request"/"reply"), targetuuid (List<String>), contact;
 *   FriendDeleteRecord targetuuid, type; ReportCardRecord companyUUID, targetuuid;
 *   GetCardsByContactMatchRecord contacts (List<{phone}>); PostCommentRecord comment;
 *   SendCardsToEmailRecord email; RestoreRecord mobile, validcode;
 *   GetGroupCommentsRecord companyUUID, comment, lastCommentIndex.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

class ServerRules {

	/** Devices active within this time (ms) and distance (m) of each other are paired. */
	static final long PAIR_TIME = 10000;
	static final double PAIR_DISTANCE = 1000;

	/**
	 * Fields of a card that only mean something on the device that stored it. The searchKey its owner
	 * posts stays: a device stores a card it receives with the key it came with
	 * (DBHelper.saveCardByRegister), and registration marks the keys as needing no rebuild.
	 */
	private static final String[] LOCAL_FIELDS = { "isMyBusinessCard", "groupId", "parentGroupId", "groupName",
			"companyUUID", "scanImagePath", "contactid", "isRecognise", "created" };

	/** A request the server refuses: its reply carries this code and no data. */
	static class Refused extends RuntimeException {
		final String code;

		Refused(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static class User {
		final String uuid;
		final String token = UUID.randomUUID().toString().replace("-", "");
		JsonObject card;
		final Set<String> holds = new LinkedHashSet<String>();
		JsonArray pushes = new JsonArray();
		JsonObject location;

		User(String uuid) {
			this.uuid = uuid;
		}
	}

	static class Session {
		long time;
		double lat, lng;
		List<JsonObject> cards = new ArrayList<JsonObject>();
	}

	static class Company {
		JsonObject info;
		final List<String> members = new ArrayList<String>();
		final JsonArray comments = new JsonArray();
	}

	final String base;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, String> devices = new HashMap<String, String>();
	final Map<String, Session> sessions = new HashMap<String, Session>();
	final Map<String, Company> companies = new LinkedHashMap<String, Company>();
	/** Pending exchange requests, "from>to". */
	final Set<String> requests = new HashSet<String>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
	final Map<String, Set<Integer>> bought = new HashMap<String, Set<Integer>>();
	final List<JsonObject> feedback = new ArrayList<JsonObject>();
	/** The reports that a card is no member of its company (ReportCardRecord), in order. */
	final List<JsonObject> reports = new ArrayList<JsonObject>();
	final List<JsonObject> recommendations = new ArrayList<JsonObject>();
	final List<String> outbox = new ArrayList<String>();
	final JsonArray templates, jobs, places;
	/** Billing stand-in: orders stay unpaid unless a test sets this. */
	boolean orderPaid;
	private final Random random = new Random();

	ServerRules(String base, JsonObject seed) {
		this.base = base;
		templates = seed.getAsJsonArray("templates");
		jobs = seed.getAsJsonArray("jobs");
		places = seed.getAsJsonArray("places");
		for (JsonElement e : seed.getAsJsonArray("companies")) {
			JsonObject info = e.getAsJsonObject().deepCopy();
			Company c = new Company();
			for (JsonElement m : (JsonArray) info.remove("members")) {
				User u = new User(str(m.getAsJsonObject(), "uuid"));
				u.card = m.getAsJsonObject();
				u.card.add("updatedtime", info.get("createddate"));
				users.put(u.uuid, u);
				c.members.add(u.uuid);
			}
			for (JsonElement m : (JsonArray) info.remove("comments")) {
				addComment(c, users.get(str(m.getAsJsonObject(), "uuid")), str(m.getAsJsonObject(), "comment"),
						str(m.getAsJsonObject(), "createddate"));
			}
			c.info = info;
			companies.put(str(info, "companyUUID"), c);
		}
	}

	/** Answers one call to /pengv3/ws/.../name with the record it carries; returns the reply's data. */
	synchronized JsonElement call(String name, JsonObject rec) {
		if (name.equals("registe")) {
			return register(rec);
		} else if (name.equals("restore")) {
			return restore(rec);
		} else if (name.equals("postsmsverify")) {
			return smsVerify(rec);
		}
		User u = user(rec);
		switch (name) {
		case "postcontact":
			return postContact(u, rec);
		case "active":
			return active(u, rec);
		case "list":
			return list(u, rec);
		case "postmobile":
			return postMobile(u, rec);
		case "searchcard":
			return searchCard(u, rec);
		case "postexchangerequest":
			return exchangeRequest(u, rec);
		case "frienddelete":
			for (String t : strings(rec.get("targetuuid"))) {
				u.holds.remove(t);
			}
			return status("OK");
		case "reportcard":
			reports.add(rec);
			System.out.println("[server] report from " + u.uuid + ": card " + str(rec, "targetuuid")
					+ " is no member of company " + str(rec, "companyUUID"));
			return status("OK");
		case "getallpushs":
			JsonArray pushes = u.pushes;
			u.pushes = new JsonArray();
			return pushes;
		case "getupdatedcards":
			return updatedCards(rec);
		case "getgroupcards":
			Company c = companies.get(str(rec, "companyUUID"));
			return c == null || !c.members.contains(u.uuid) ? new JsonArray() : memberCards(c);
		case "getgroupcomments":
			return groupComments(u, rec);
		case "getcardsbycontactmatch":
			JsonArray matches = new JsonArray();
			// contacts: the phone book's numbers, [{"phone": …}]
			for (JsonElement e : rec.has("contacts") ? rec.getAsJsonArray("contacts") : new JsonArray()) {
				addCardsByPhone(u, str(e.getAsJsonObject(), "phone"), matches);
			}
			return matches;
		case "getcardbyphoneno":
			return cardByPhone(u, rec);
		case "postlocation":
			u.location = rec;
			return status("OK");
		case "postcomment":
			feedback.add(rec);
			System.out.println("[server] feedback from " + name(u) + ": " + str(rec, "comment"));
			return status("OK");
		case "sendcardstoemail":
			return sendCardsToEmail(u, rec);
		case "gettemplatesinfo":
			return page(templates(u), integer(rec, "laststyle", 0), integer(rec, "limit", 9));
		case "gettemplate":
			for (JsonElement t : templates(u)) {
				if (integer(t.getAsJsonObject(), "style", -1) == integer(rec, "style", -2)) {
					return t;
				}
			}
			throw new Refused("0404", "no template " + str(rec, "style"));
		case "createorder":
			return order(u, rec);
		case "getjobs":
			return page(jobs, integer(rec, "start", 0), integer(rec, "limit", jobs.size()));
		case "recommend":
			return recommend(u, rec);
		default:
			throw new Refused("0404", "no such service: " + name);
		}
	}

	/** The user a request speaks for: its uuid and token, else the device it comes from. */
	private User user(JsonObject rec) {
		User u = users.get(str(rec, "uuid"));
		if (u == null || !u.token.equals(str(rec, "token"))) {
			u = users.get(devices.get(str(rec, "imei")));
		}
		if (u == null) {
			throw new Refused("0401", "unknown device or token");
		}
		return u;
	}

	/** A device gets the user it was registered to, or a new one. */
	private JsonObject register(JsonObject rec) {
		String imei = str(rec, "imei");
		User u = users.get(devices.get(imei));
		if (u == null) {
			u = new User(UUID.randomUUID().toString());
			users.put(u.uuid, u);
			devices.put(imei, u.uuid);
		}
		return account(u, "OK");
	}

	private JsonObject account(User u, String status) {
		JsonObject d = status(status);
		d.addProperty("token", u.token);
		d.addProperty("uuid", u.uuid);
		d.add("my", u.card);
		d.add("friends", heldCards(u));
		JsonArray groups = new JsonArray();
		for (Company c : companies.values()) {
			if (c.members.contains(u.uuid)) {
				JsonObject g = new JsonObject();
				g.add("company", companyCard(c, "join"));
				g.add("members", memberCards(c));
				groups.add(g);
			}
		}
		d.add("groups", groups);
		return d;
	}

	private JsonObject smsVerify(JsonObject rec) {
		String mobile = digits(str(rec, "mobile"));
		if (mobile.isEmpty()) {
			return status("FORMAT");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		send("SMS to " + mobile + ": 您的名片碰碰验证码是 " + code);
		return status("OK");
	}

	/** Mobile and SMS code give the device back the user whose card holds that mobile. */
	private JsonObject restore(JsonObject rec) {
		String mobile = digits(str(rec, "mobile"));
		String code = str(rec, "validcode");
		if (code == null || !code.equals(smsCodes.get(mobile))) {
			return status("SMSERROR");
		}
		User owner = null;
		for (User u : users.values()) {
			if (u.card != null && hasPhone(u.card, mobile)) {
				owner = u;
				break;
			}
		}
		if (owner == null) {
			return status("NOUSERERROR");
		}
		smsCodes.remove(mobile);
		devices.put(str(rec, "imei"), owner.uuid);
		return account(owner, "OK");
	}

	private JsonObject postContact(User u, JsonObject rec) {
		JsonObject card = clean(obj(rec, "contact"));
		if (card == null) {
			throw new Refused("0400", "no contact");
		}
		long now = System.currentTimeMillis();
		card.addProperty("uuid", u.uuid);
		card.addProperty("updatedtime", now);
		JsonElement avatar = card.remove("avatar");
		if (avatar != null && avatar.isJsonPrimitive() && !avatar.getAsString().isEmpty()) {
			avatars.put(u.uuid, Base64.getMimeDecoder().decode(avatar.getAsString()));
			card.addProperty("avatarurl", base + "/avatar/" + u.uuid + ".jpg?t=" + now);
		} else if (!card.has("avatarurl") && u.card != null && u.card.has("avatarurl")) {
			card.add("avatarurl", u.card.get("avatarurl"));
		}
		JsonObject old = u.card;
		u.card = card;
		if (old != null && card.has("privacy") && !Objects.equals(card.get("privacy"), old.get("privacy"))) {
			JsonObject p = new JsonObject();
			for (int i = 1; i <= 6; i++) {
				p.addProperty("p" + i, integer(card.getAsJsonObject("privacy"), "p" + i, 1));
			}
			for (User h : users.values()) {
				if (h.holds.contains(u.uuid)) {
					push(h, 6, name(u) + "更新了隐私设置", u.uuid, p.toString(), null);
				}
			}
		}
		updateCompanies(u);
		JsonObject d = status("OK");
		d.addProperty("updatedtime", now);
		d.add("avatarurl", card.get("avatarurl"));
		return d;
	}

	/** A card whose company is a company's name joins it; one that leaves it is dropped. */
	private void updateCompanies(User u) {
		String company = str(u.card, "defaultCompany");
		JsonObject org = first(u.card, "organizations");
		if ((company == null || company.isEmpty()) && org != null) {
			company = str(org, "company");
		}
		for (Company c : companies.values()) {
			String uuid = str(c.info, "companyUUID");
			String cname = str(c.info, "companyName");
			boolean match = company != null && company.trim().equalsIgnoreCase(cname);
			boolean member = c.members.contains(u.uuid);
			if (match && !member) {
				c.members.add(u.uuid);
				push(u, 7, "您已加入" + cname + "企业群组", uuid, companyCard(c, "join").toString(), memberCards(c));
			} else if (!match && member) {
				c.members.remove(u.uuid);
				push(u, 7, "您已退出" + cname + "企业群组", uuid, companyCard(c, "deleted").toString(), null);
			}
			if (match || member) {
				for (String m : c.members) {
					if (!m.equals(u.uuid)) {
						push(users.get(m), 7, cname + "企业群组有更新", uuid, companyCard(c, "updated").toString(), null);
					}
				}
			}
		}
	}

	private JsonObject active(User u, JsonObject rec) {
		Session s = new Session();
		s.time = System.currentTimeMillis();
		s.lat = number(rec, "latitude");
		s.lng = number(rec, "longitue");
		for (String key : new String[] { "contacts", "contact" }) {
			JsonElement e = rec.get(key);
			for (JsonElement c : e == null ? new JsonArray() : e.isJsonArray() ? e.getAsJsonArray() : single(e)) {
				if (c.isJsonObject()) {
					s.cards.add(cardFor(c.getAsJsonObject()));
				}
			}
		}
		if (s.cards.isEmpty() && u.card != null) {
			s.cards.add(u.card);
		}
		sessions.put(u.uuid, s);
		JsonObject d = new JsonObject();
		d.addProperty("time", s.time);
		return d;
	}

	/** The cards of the other devices active within PAIR_TIME and PAIR_DISTANCE of this one. */
	private JsonArray list(User u, JsonObject rec) {
		JsonArray out = new JsonArray();
		Session mine = sessions.get(u.uuid);
		if (mine == null) {
			return out;
		}
		Set<String> seen = new HashSet<String>(strings(rec.get("localuuids")));
		seen.add(u.uuid);
		for (Map.Entry<String, Session> e : sessions.entrySet()) {
			Session s = e.getValue();
			if (e.getKey().equals(u.uuid) || Math.abs(s.time - mine.time) > PAIR_TIME
					|| distance(mine, s) > PAIR_DISTANCE) {
				continue;
			}
			for (JsonObject card : s.cards) {
				String id = str(card, "uuid");
				if (id != null && seen.add(id)) {
					out.add(card);
					u.holds.add(id);
				}
			}
		}
		return out;
	}

	/** Sends the card to the owners of the target numbers (as pushes) and returns their cards. */
	private JsonObject postMobile(User u, JsonObject rec) {
		JsonObject sent = cardFor(obj(rec, "contact"));
		if (sent == null) {
			sent = u.card;
		}
		String sentUuid = sent == null ? null : str(sent, "uuid");
		JsonArray found = new JsonArray();
		for (String mobile : strings(rec.get("targetmobile"))) {
			for (User t : users.values()) {
				if (t == u || t.card == null || !hasPhone(t.card, mobile) || found.contains(t.card)) {
					continue;
				}
				found.add(t.card);
				u.holds.add(t.uuid);
				if (sentUuid != null && !sentUuid.equals(t.uuid)) {
					t.holds.add(sentUuid);
					push(t, 4, name(u) + "给您发送了名片", sentUuid, null, single(sent));
				}
			}
		}
		JsonObject d = new JsonObject();
		d.add("contacts", found);
		if (found.size() > 0) {
			d.add("contact", found.get(0));
		}
		return d;
	}

	private JsonObject searchCard(User u, JsonObject rec) {
		String key = str(rec, "searchkey");
		key = key == null ? "" : key.trim().toLowerCase();
		JsonArray out = new JsonArray();
		for (User t : users.values()) {
			if (key.isEmpty() || t == u || t.card == null) {
				continue;
			}
			boolean match = contains(str(t.card, "displayName"), key) || contains(str(t.card, "defaultCompany"), key);
			for (String p : phones(t.card)) {
				// a key of digits only is a part of a phone number
				match |= key.matches("\\d+") && digits(p).contains(key);
			}
			if (match) {
				out.add(t.card);
			}
		}
		JsonObject d = new JsonObject();
		d.add("contacts", out);
		return d;
	}

	/** "request" leaves a pending request for each target; "reply" answers the requests made. */
	private JsonObject exchangeRequest(User u, JsonObject rec) {
		JsonObject mine = u.card != null ? u.card : cardFor(obj(rec, "contact"));
		boolean reply = "reply".equals(str(rec, "type"));
		for (String id : strings(rec.get("targetuuid"))) {
			User t = users.get(id);
			if (t == null || t == u) {
				continue;
			}
			if (!reply) {
				requests.add(u.uuid + ">" + t.uuid);
				push(t, 0, name(u) + "请求与您交换名片", u.uuid, null, single(mine));
			} else if (requests.remove(t.uuid + ">" + u.uuid)) {
				u.holds.add(t.uuid);
				t.holds.add(u.uuid);
				push(t, 1, name(u) + "通过了您的名片交换请求", u.uuid, null, single(mine));
			}
		}
		return status("OK");
	}

	private JsonArray updatedCards(JsonObject rec) {
		JsonArray out = new JsonArray();
		JsonElement updates = rec.get("updates");
		for (JsonElement e : updates != null && updates.isJsonArray() ? updates.getAsJsonArray() : new JsonArray()) {
			JsonObject up = e.getAsJsonObject();
			User t = users.get(str(up, "uuid"));
			if (t != null && t.card != null
					&& (str(up, "updatedtime") == null || number(t.card, "updatedtime") > number(up, "updatedtime"))) {
				out.add(t.card);
			}
		}
		return out;
	}

	/** Without a comment: the comments newer than lastCommentIndex; with one: it is kept first. */
	private JsonObject groupComments(User u, JsonObject rec) {
		Company c = companies.get(str(rec, "companyUUID"));
		if (c == null || !c.members.contains(u.uuid)) {
			throw new Refused("0403", "no member of company " + str(rec, "companyUUID"));
		}
		String comment = str(rec, "comment");
		if (comment != null && !comment.trim().isEmpty()) {
			addComment(c, u, comment, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			for (String m : c.members) {
				if (!m.equals(u.uuid)) {
					push(users.get(m), 8, str(c.info, "companyName") + "留言板有新留言", str(c.info, "companyUUID"),
							null, null);
				}
			}
		}
		int last = integer(rec, "lastCommentIndex", 0);
		JsonArray out = new JsonArray();
		for (JsonElement e : c.comments) {
			if (integer(e.getAsJsonObject(), "commentIndex", 0) > last) {
				out.add(e);
			}
		}
		JsonObject d = new JsonObject();
		d.add("comments", out);
		return d;
	}

	private void addComment(Company c, User u, String comment, String date) {
		JsonObject m = new JsonObject();
		m.addProperty("name", name(u));
		m.addProperty("comment", comment);
		m.add("avatarurl", u.card == null ? null : u.card.get("avatarurl"));
		m.addProperty("createddate", date);
		m.addProperty("commentIndex", c.comments.size() + 1);
		c.comments.add(m);
	}

	private JsonObject cardByPhone(User u, JsonObject rec) {
		JsonArray found = new JsonArray();
		addCardsByPhone(u, str(rec, "mobile"), found);
		JsonObject d = new JsonObject();
		if (found.size() > 0) {
			d.add("contact", found.get(0));
		}
		// 1: the caller's card is not held yet, so the app offers to save it after the call
		d.addProperty("ucallflag", found.size() > 0 && !u.holds.contains(str(found.get(0).getAsJsonObject(), "uuid")) ? 1 : 0);
		return d;
	}

	private void addCardsByPhone(User u, String mobile, JsonArray out) {
		for (User t : users.values()) {
			if (t != u && t.card != null && hasPhone(t.card, mobile) && !out.contains(t.card)) {
				out.add(t.card);
			}
		}
	}

	private JsonObject sendCardsToEmail(User u, JsonObject rec) {
		String email = str(rec, "email");
		if (email == null || !email.contains("@")) {
			return status("FORMAT");
		}
		StringBuilder mail = new StringBuilder("Mail to " + email + ": 名片碰碰 - " + name(u) + "的名片夹\n");
		JsonArray cards = single(u.card);
		cards.addAll(heldCards(u));
		for (JsonElement e : cards) {
			mail.append(' ');
			for (String f : new String[] { "displayName", "position", "defaultCompany", "defaultPhone", "mail" }) {
				if (str(e.getAsJsonObject(), f) != null) {
					mail.append("  ").append(str(e.getAsJsonObject(), f));
				}
			}
			mail.append('\n');
		}
		send(mail.toString());
		return status("OK");
	}

	/** The template list as this user sees it, with the files' addresses on this server. */
	private JsonArray templates(User u) {
		JsonArray out = new JsonArray();
		for (JsonElement e : templates) {
			int style = integer(e.getAsJsonObject(), "style", 0);
			JsonObject t = new JsonObject();
			t.addProperty("name", str(e.getAsJsonObject(), "name"));
			t.addProperty("style", style);
			t.add("price", e.getAsJsonObject().get("price"));
			t.addProperty("bought", bought.containsKey(u.uuid) && bought.get(u.uuid).contains(style) ? 1 : 0);
			t.addProperty("zipurl", base + "/template/" + style + ".zip");
			t.addProperty("imageurl", base + "/template/image_" + style + ".jpg");
			t.addProperty("simageurl", base + "/template/simage_" + style + ".jpg");
			out.add(t);
		}
		return out;
	}

	/** Billing stand-in: answers unpaid unless orderPaid is set. */
	private JsonObject order(User u, JsonObject rec) {
		int style = integer(rec, "style", 0);
		if (orderPaid) {
			if (!bought.containsKey(u.uuid)) {
				bought.put(u.uuid, new HashSet<Integer>());
			}
			bought.get(u.uuid).add(style);
		}
		JsonObject d = status(orderPaid ? "PAID" : "UNPAID");
		d.addProperty("style", style);
		return d;
	}

	private JsonObject recommend(User u, JsonObject rec) {
		JsonObject job = null;
		for (JsonElement e : jobs) {
			if (Objects.equals(str(e.getAsJsonObject(), "positionid"), str(rec, "positionid"))) {
				job = e.getAsJsonObject();
			}
		}
		JsonObject person = first(rec, "recommends");
		JsonObject d;
		if (job == null) {
			d = status("NOPOSITION");
			d.addProperty("msg", "该职位已不存在");
		} else if (person == null || digits(str(person, "mobile")).isEmpty()) {
			d = status("FORMAT");
			d.addProperty("msg", "请填写被推荐人的手机号");
		} else {
			recommendations.add(rec);
			System.out.println("[server] " + name(u) + " recommends " + str(person, "name") + " ("
					+ str(person, "mobile") + ") for " + str(job, "companyname") + " " + str(job, "name"));
			d = status("OK");
		}
		return d;
	}

	/** Google geocode reply for an address, from the longest place name it holds. */
	synchronized JsonObject geocode(String address) {
		JsonObject best = null;
		for (JsonElement e : places) {
			String name = str(e.getAsJsonObject(), "name");
			// Only a seeded place whose name appears in the address matches, case aside, and the
			// longest such name wins; Google's geocoder resolves any address it can parse, so an
			// address naming no seeded place gives ZERO_RESULTS here where Google would find a
			// result.
			if (address != null && address.toLowerCase().contains(name.toLowerCase())
					&& (best == null || name.length() > str(best, "name").length())) {
				best = e.getAsJsonObject();
			}
		}
		JsonObject reply = new JsonObject();
		JsonArray results = new JsonArray();
		if (best != null) {
			JsonObject location = new JsonObject();
			location.add("lat", best.get("lat"));
			location.add("lng", best.get("lng"));
			JsonObject geometry = new JsonObject();
			geometry.add("location", location);
			geometry.addProperty("location_type", "APPROXIMATE");
			// A result here carries only formatted_address and geometry.location with
			// location_type APPROXIMATE, and there is at most one; Google's results also hold
			// fields such as address_components, place_id, types and a viewport.
			JsonObject result = new JsonObject();
			result.addProperty("formatted_address", str(best, "name"));
			result.add("geometry", geometry);
			results.add(result);
		}
		reply.add("results", results);
		// A null address also gives ZERO_RESULTS here, where the Geocoding API answers
		// INVALID_REQUEST to a request without an address.
		reply.addProperty("status", best == null ? "ZERO_RESULTS" : "OK");
		return reply;
	}

	synchronized byte[] avatar(String uuid) {
		return avatars.get(uuid);
	}

	private void push(User to, int type, String title, String paramid, String paramid2, JsonArray cards) {
		JsonObject p = new JsonObject();
		p.addProperty("pushtype", type);
		p.addProperty("title", title);
		p.addProperty("paramid", paramid);
		p.addProperty("paramid2", paramid2);
		p.add("cards", cards == null ? new JsonArray() : cards);
		to.pushes.add(p);
	}

	private void send(String text) {
		outbox.add(text);
		System.out.println("[server] " + text);
	}

	private JsonObject companyCard(Company c, String status) {
		JsonObject card = c.info.deepCopy();
		card.addProperty("companystatus", status);
		return card;
	}

	/** The cards this user holds that the server knows. */
	private JsonArray heldCards(User u) {
		JsonArray out = new JsonArray();
		for (String id : u.holds) {
			if (users.containsKey(id) && users.get(id).card != null) {
				out.add(users.get(id).card);
			}
		}
		return out;
	}

	private JsonArray memberCards(Company c) {
		JsonArray out = new JsonArray();
		for (String m : c.members) {
			if (users.get(m).card != null) {
				out.add(users.get(m).card);
			}
		}
		return out;
	}

	/** The server's own copy of a card, else the card as sent without its device-local fields. */
	private JsonObject cardFor(JsonObject sent) {
		if (sent == null) {
			return null;
		}
		User owner = users.get(str(sent, "uuid"));
		return owner != null && owner.card != null ? owner.card : clean(sent);
	}

	private static JsonObject clean(JsonObject card) {
		if (card == null) {
			return null;
		}
		card = card.deepCopy();
		for (String f : LOCAL_FIELDS) {
			card.remove(f);
		}
		return card;
	}

	private static String name(User u) {
		return u == null || u.card == null ? "" : String.valueOf(str(u.card, "displayName"));
	}

	private static JsonObject status(String status) {
		JsonObject d = new JsonObject();
		d.addProperty("status", status);
		return d;
	}

	private static JsonArray page(JsonArray all, int from, int limit) {
		JsonArray out = new JsonArray();
		for (int i = Math.max(from, 0); i < all.size() && out.size() < limit; i++) {
			out.add(all.get(i));
		}
		return out;
	}

	private static JsonArray single(JsonElement e) {
		JsonArray a = new JsonArray();
		if (e != null) {
			a.add(e);
		}
		return a;
	}

	private static boolean contains(String s, String key) {
		return s != null && s.toLowerCase().contains(key);
	}

	static List<String> phones(JsonObject card) {
		List<String> out = new ArrayList<String>();
		for (String k : new String[] { "defaultPhone", "mobile", "tel" }) {
			if (str(card, k) != null) {
				out.add(str(card, k));
			}
		}
		JsonElement phones = card.get("phones");
		if (phones != null && phones.isJsonArray()) {
			for (JsonElement p : phones.getAsJsonArray()) {
				if (p.isJsonObject() && str(p.getAsJsonObject(), "value") != null) {
					out.add(str(p.getAsJsonObject(), "value"));
				}
			}
		}
		return out;
	}

	/** Same number when the digits agree, a country prefix aside. */
	static boolean hasPhone(JsonObject card, String mobile) {
		String m = digits(mobile);
		for (String p : phones(card)) {
			String d = digits(p);
			if (Math.min(d.length(), m.length()) >= 7 && (d.endsWith(m) || m.endsWith(d))) {
				return true;
			}
		}
		return false;
	}

	static String digits(String s) {
		return s == null ? "" : s.replaceAll("\\D", "");
	}

	private static double distance(Session a, Session b) {
		double dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
	}

	private static JsonObject obj(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
	}

	private static JsonObject first(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e != null && e.isJsonArray() && e.getAsJsonArray().size() > 0
				&& e.getAsJsonArray().get(0).isJsonObject() ? e.getAsJsonArray().get(0).getAsJsonObject() : null;
	}

	/** A string or a list of strings. */
	private static List<String> strings(JsonElement e) {
		List<String> out = new ArrayList<String>();
		if (e != null && e.isJsonPrimitive()) {
			out.add(e.getAsString());
		} else if (e != null && e.isJsonArray()) {
			for (JsonElement s : e.getAsJsonArray()) {
				if (s.isJsonPrimitive()) {
					out.add(s.getAsString());
				}
			}
		}
		return out;
	}

	private static double number(JsonObject o, String key) {
		try {
			return Double.parseDouble(str(o, key));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static int integer(JsonObject o, String key, int dflt) {
		try {
			return (int) Double.parseDouble(str(o, key));
		} catch (RuntimeException e) {
			return dflt;
		}
	}
}
