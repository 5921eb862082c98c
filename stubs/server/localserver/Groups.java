/*
 * Part of the local server stand-in (see LocalServer): workspaces (each a sub-account whose files
 * are a folder of its owner's, with its members), public links and shares, linked devices and the
 * push service (/pns/broadcast: "push" queues a message for every linked device of the topic's
 * account, "subscribe" long-polls the calling device's queue).
 */
package localserver;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import localserver.LocalServer.Account;
import localserver.LocalServer.Reply;
import localserver.LocalServer.Req;

import static localserver.Files.join;
import static localserver.Files.name;
import static localserver.Files.norm;
import static localserver.Files.under;
import static localserver.LocalServer.esc;
import static localserver.LocalServer.json;
import static localserver.LocalServer.jsonError;

final class Groups {

	private final LocalServer s;
	/** Push messages waiting for each device: "<user>\t<device id>" to JSON texts. */
	private final Map<String, LinkedList<String>> queues = new HashMap<String, LinkedList<String>>();

	Groups(LocalServer s) {
		this.s = s;
	}

	Reply route(Req r) throws IOException {
		switch (r.path) {
		case "/apps/device": return deviceList(r);
		case "/devices/link": return link(r);
		case "/devices/unlink": return unlink(r);
		case "/pns/broadcast": return push(r);
		case "/workspacesapp/getStatus": return status(r);
		case "/workspacesapp/create": return create(r);
		case "/workspacesapp/getWorkspaceDetails": return details(r);
		case "/workspacesapp/join": return memberStatus(r, "1");
		case "/workspacesapp/leave": return memberStatus(r, "3");
		case "/workspacesapp/remove": return remove(r);
		case "/workspacesapp/unshare": return unshare(r);
		case "/workspacesapp/rename": return rename(r);
		case "/workspacesapp/move": return move(r);
		case "/share/getPublicLink": return publicLink(r);
		case "/share/create": return share(r);
		}
		if (r.path.startsWith("/pl/"))
			return openLink(r);
		return null;
	}

	private static Reply done(Object... kv) {
		Object[] all = new Object[kv.length + 2];
		all[0] = "error";
		all[1] = false;
		System.arraycopy(kv, 0, all, 2, kv.length);
		return json(Json.obj(all));
	}

	// ---------------------------------------------------------------- workspaces

	/** Workspaces not unshared, of one owner or (owner null) of all. */
	private List<Account> workspaces(String owner) throws IOException {
		List<Account> l = new ArrayList<Account>();
		for (Account a : s.allAccounts())
			if (a.workspace() && !"y".equals(a.p.getProperty("removed")) && (owner == null || owner.equals(a.owner())))
				l.add(a);
		return l;
	}

	Set<String> workspacePaths(String owner) throws IOException {
		Set<String> set = new HashSet<String>();
		for (Account w : workspaces(owner))
			set.add(w.p.getProperty("path"));
		return set;
	}

	/** A member's "permission,status" (status 0 invited, 1 joined, 3 left). */
	private static String[] member(Account w, String user) {
		String v = w.p.getProperty("member." + user);
		return v == null ? null : v.split(",");
	}

	private Map<String, Object> describe(Account w, String status, String permission) {
		String path = w.p.getProperty("path");
		return Json.obj("display_name", name(path), "status", status, "permission", permission, "subaccount", w.name,
				"password", w.p.getProperty("password"), "path", path, "owner", w.owner());
	}

	private Reply status(Req r) throws IOException {
		Account a = s.jsonAuth(r);
		List<Object> list = new ArrayList<Object>();
		for (Account w : workspaces(null)) {
			String[] m = member(w, a.name);
			if (w.owner().equals(a.name))
				list.add(describe(w, "2", "1"));
			else if (m != null)
				list.add(describe(w, m[1], m[0]));
		}
		if (r.get("id") != null)
			return done("device_status", devices(a.name).containsKey(r.get("id")) ? "1" : "0", "workspaces", list);
		return done("workspaces", list);
	}

	/** The workspace of a "subaccount" field, if the caller owns it or is its member. */
	private Account workspace(String sub, Account caller) throws IOException {
		Account w = s.account(sub);
		if (w == null || !w.workspace() || "y".equals(w.p.getProperty("removed")))
			return null;
		return w.owner().equals(caller.name) || member(w, caller.name) != null ? w : null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> members(String json) {
		if (json == null || json.trim().isEmpty())
			return new HashMap<String, Object>();
		Object o = Json.parse(json);
		return o instanceof Map ? (Map<String, Object>) o : new HashMap<String, Object>();
	}

	private Reply create(Req r) throws IOException {
		Account a = s.jsonAuth(r);
		String path = norm(r.get("path"));
		Map<String, Object> add, drop;
		try {
			add = members(r.get("members"));
			drop = members(r.get("membersToRemove"));
		} catch (RuntimeException e) {
			return jsonError("Invalid member list");
		}
		if (path.equals("/") || !new File(s.files.root(a.name), path.substring(1)).isDirectory())
			return jsonError("Folder not found");
		Account w;
		if ("1".equals(r.get("create"))) {
			for (String p : workspacePaths(a.name)) {
				if (p.equals(path))
					return jsonError("This folder is already a WorkSpace");
				if (under(path, p))
					return jsonError("parent is a workspace");
				if (under(p, path))
					return jsonError("child is a workspace");
			}
			String sub;
			do
				sub = "ws" + LocalServer.randomHex(5);
			while (s.account(sub) != null);
			w = s.newAccount(sub, LocalServer.randomHex(6));
			w.p.setProperty("kind", "workspace");
			w.p.setProperty("owner", a.name);
			w.p.setProperty("path", path);
		} else {
			w = workspace(r.get("subaccount"), a);
			if (w == null || !w.owner().equals(a.name))
				return jsonError("WorkSpace not found");
		}
		for (Map.Entry<String, Object> e : add.entrySet()) {
			String email = e.getKey().trim();
			if (email.isEmpty() || email.equals(a.name))
				continue;
			Object perm = e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).get("permission") : null;
			String permission = perm == null ? "1" : String.valueOf(perm);
			String[] old = member(w, email);
			w.p.setProperty("member." + email, permission + "," + (old == null ? "0" : old[1]));
			if (old == null)
				s.outbox(email, "WorkSpace invitation", a.name + " invites you to the WorkSpace " + name(w.p.getProperty("path")));
		}
		for (String email : drop.keySet())
			w.p.remove("member." + email.trim());
		w.save();
		return done("desc", "SUCCESS", "data", Json.obj("name", name(path), "subaccount", w.name,
				"password", w.p.getProperty("password"), "path", w.p.getProperty("path")));
	}

	private Reply details(Req r) throws IOException {
		Account a = s.jsonAuth(r);
		Account w = workspace(r.get("subaccount"), a);
		if (w == null)
			return jsonError("WorkSpace not found");
		List<Object> list = new ArrayList<Object>();
		list.add(Json.obj("isMe", w.owner().equals(a.name), "member", w.owner(), "permission", 1, "status", 2));
		for (String k : w.p.stringPropertyNames()) {
			if (!k.startsWith("member."))
				continue;
			String email = k.substring(7);
			String[] m = member(w, email);
			list.add(Json.obj("isMe", email.equals(a.name), "member", email, "permission", Integer.parseInt(m[0]),
					"status", Integer.parseInt(m[1])));
		}
		return done("data", Json.obj("members", list));
	}

	/** join (status 1) and leave (status 3): the caller's member status in the workspace "subaccount". */
	private Reply memberStatus(Req r, String status) throws IOException {
		Account a = s.jsonAuth(r);
		Account w = workspace(r.get("subaccount"), a);
		String[] m = w == null ? null : member(w, a.name);
		if (m == null)
			return jsonError("You are not a member of this WorkSpace");
		w.p.setProperty("member." + a.name, m[0] + "," + status);
		w.save();
		return done("data", Json.obj("subaccount", w.name, "status", status));
	}

	/** A member drops the workspace from its list; for the owner this unshares it. */
	private Reply remove(Req r) throws IOException {
		Account a = s.jsonAuth(r);
		Account w = workspace(r.get("subaccount"), a);
		if (w == null)
			return jsonError("WorkSpace not found");
		if (w.owner().equals(a.name))
			w.p.setProperty("removed", "y");
		else
			w.p.remove("member." + a.name);
		w.save();
		List<Object> items = new ArrayList<Object>();
		items.add(Json.obj("subaccount", w.name, "success", true));
		return done("data", Json.obj("items", items));
	}

	private Reply unshare(Req r) throws IOException {
		Account a = s.jsonAuth(r);
		List<Object> items = new ArrayList<Object>();
		for (String sub : r.all("subaccounts[]")) {
			Account w = workspace(sub, a);
			boolean owner = w != null && w.owner().equals(a.name);
			if (owner) {
				w.p.setProperty("removed", "y");
				w.save();
			}
			items.add(Json.obj("subaccount", sub, "success", owner));
		}
		return done("data", Json.obj("subaccounts", items));
	}

	/** Workspace paths follow a renamed or moved folder (the /evs call has done it already if it came first). */
	private Reply rename(Req r) throws IOException {
		Account a = s.jsonAuth(r);
		pathMoved(a.name, norm(r.get("from")), norm(r.get("to")));
		return done("desc", "SUCCESS");
	}

	private Reply move(Req r) throws IOException {
		Account a = s.jsonAuth(r);
		String to = norm(r.get("to"));
		for (String from : r.all("from[]"))
			pathMoved(a.name, norm(from), join(to, name(norm(from))));
		return done("desc", "SUCCESS");
	}

	/** Workspaces and links of an owner's path follow it to its new place. */
	void pathMoved(String owner, String from, String to) throws IOException {
		if (from.equals("/"))
			return;
		for (Account w : workspaces(owner)) {
			String p = w.p.getProperty("path");
			if (under(p, from)) {
				w.p.setProperty("path", to + p.substring(from.length()));
				w.save();
			}
		}
		Properties links = links();
		for (String id : links.stringPropertyNames()) {
			String[] l = links.getProperty(id).split("\t");
			if (!l[0].equals(owner))
				continue;
			for (int i = 1; i < l.length; i++)
				if (under(l[i], from))
					l[i] = to + l[i].substring(from.length());
			links.setProperty(id, String.join("\t", l));
		}
		LocalServer.saveProps(linksFile(), links);
	}

	/** Links to a deleted path lose it; a link left with no path goes. */
	void pathDeleted(String owner, String path) throws IOException {
		Properties links = links();
		for (String id : links.stringPropertyNames()) {
			String[] l = links.getProperty(id).split("\t");
			if (!l[0].equals(owner))
				continue;
			List<String> keep = new ArrayList<String>();
			keep.add(owner);
			for (int i = 1; i < l.length; i++)
				if (!under(l[i], path))
					keep.add(l[i]);
			if (keep.size() == 1)
				links.remove(id);
			else
				links.setProperty(id, String.join("\t", keep));
		}
		LocalServer.saveProps(linksFile(), links);
	}

	// ---------------------------------------------------------------- links and shares

	private File linksFile() {
		return new File(s.data, "links.properties");
	}

	private Properties links() throws IOException {
		return LocalServer.loadProps(linksFile());
	}

	Set<String> linkedPaths(String owner) throws IOException {
		Set<String> set = new HashSet<String>();
		Properties links = links();
		for (String id : links.stringPropertyNames()) {
			String[] l = links.getProperty(id).split("\t");
			if (l[0].equals(owner))
				for (int i = 1; i < l.length; i++)
					set.add(l[i]);
		}
		return set;
	}

	/** The link of these paths of an owner, made when there is none yet. */
	private String linkFor(String owner, List<String> paths) throws IOException {
		Properties links = links();
		String value = owner + "\t" + String.join("\t", paths);
		for (String id : links.stringPropertyNames())
			if (links.getProperty(id).equals(value))
				return "https://" + s.host + "/pl/" + id;
		String id = LocalServer.randomHex(6);
		links.setProperty(id, value);
		LocalServer.saveProps(linksFile(), links);
		return "https://" + s.host + "/pl/" + id;
	}

	/** The caller's existing paths named by path[] (or path), or null with the error reply set. */
	private List<String> sharedPaths(Req r, Account a, Reply[] error) {
		List<String> in = r.all("path[]");
		if (in.isEmpty())
			in = r.all("path");
		List<String> paths = new ArrayList<String>();
		for (String p : in) {
			String abs = norm(p);
			if (abs.equals("/") || !new File(s.files.root(a.name), abs.substring(1)).exists()) {
				error[0] = jsonError("File / Folder not found");
				return null;
			}
			paths.add(abs);
		}
		if (paths.isEmpty())
			error[0] = jsonError("Select a file or folder to share");
		if (a.isPrivate() && !"y".equals(a.p.getProperty("keystored")))
			error[0] = jsonError("Encryption Key Not Stored");
		return error[0] == null ? paths : null;
	}

	private Reply publicLink(Req r) throws IOException {
		Account a = s.jsonAuth(r);
		Reply[] error = new Reply[1];
		List<String> paths = sharedPaths(r, a, error);
		if (paths == null)
			return error[0];
		if (paths.size() == 1 || "true".equals(r.get("collate_paths"))) {
			String link = linkFor(a.name, paths);
			return done("short_url", link, "public_link", link);
		}
		List<Object> urls = new ArrayList<Object>();
		for (String p : paths)
			urls.add(linkFor(a.name, List.of(p)));
		return done("short_url", urls);
	}

	/** Shares paths with e-mail recipients or Facebook friends: the link goes to each in the outbox. */
	private Reply share(Req r) throws IOException {
		Account a = s.jsonAuth(r);
		Reply[] error = new Reply[1];
		List<String> paths = sharedPaths(r, a, error);
		if (paths == null)
			return error[0];
		List<String> emails = r.all("email[]"), first = r.all("fname[]"), last = r.all("lname[]"), fb = r.all("fbid[]");
		if (emails.isEmpty() && fb.isEmpty())
			return jsonError("Select someone to share with");
		String link = linkFor(a.name, paths);
		for (int i = 0; i < emails.size(); i++) {
			String who = (i < first.size() && !"NULL".equals(first.get(i)) ? first.get(i) + " " : "")
					+ (i < last.size() && !"NULL".equals(last.get(i)) ? last.get(i) + " " : "");
			s.outbox(who + "<" + emails.get(i) + ">", a.name + " shared files with you", link);
		}
		for (String id : fb)
			s.outbox("facebook:" + id, a.name + " shared files with you", link);
		return done("desc", "Shared successfully", "short_url", link);
	}

	/** GET of a public link: a single file's bytes, or a page listing what the link holds. */
	private Reply openLink(Req r) throws IOException {
		String id = r.path.substring(4);
		String v = links().getProperty(id);
		if (v == null)
			return LocalServer.text(404, "This link is no longer valid");
		String[] l = v.split("\t");
		File root = s.files.root(l[0]);
		String f = r.str("f");
		String at;
		int slash = f.indexOf('/');
		try {
			int i = slash < 0 ? (f.isEmpty() ? 1 : Integer.parseInt(f) + 1) : Integer.parseInt(f.substring(0, slash)) + 1;
			at = l.length == 2 || !f.isEmpty() ? l[i] + (slash < 0 ? "" : norm(f.substring(slash))) : null;
		} catch (RuntimeException e) {
			return LocalServer.text(404, "Not found");
		}
		if (at != null && new File(root, at.substring(1)).isFile())
			return Files.fileReply(new File(root, at.substring(1)), r.header("Range"));
		StringBuilder sb = new StringBuilder("<ul>");
		if (at == null) {
			for (int i = 1; i < l.length; i++)
				sb.append("<li><a href=\"?f=").append(i - 1).append("\">").append(esc(name(l[i]))).append("</a></li>");
		} else {
			File dir = new File(root, at.substring(1));
			String prefix = (f.isEmpty() ? "0" : f);
			File[] fs = dir.listFiles();
			if (fs == null)
				return LocalServer.text(404, "Not found");
			for (File c : fs)
				sb.append("<li><a href=\"?f=").append(LocalServer.enc(prefix + "/" + c.getName())).append("\">")
						.append(esc(c.getName())).append(c.isDirectory() ? "/" : "").append("</a></li>");
		}
		return LocalServer.html(at == null ? "Shared files" : name(at), sb.append("</ul>").toString());
	}

	// ---------------------------------------------------------------- devices

	private File devicesFile(String user) {
		return new File(s.data, "devices/" + LocalServer.enc(user) + ".properties");
	}

	/** Linked devices of a user: device id to "number\tname\ttype\tdate". */
	private Properties devices(String user) throws IOException {
		Properties p = LocalServer.loadProps(devicesFile(user));
		p.remove("next");
		return p;
	}

	private Reply link(Req r) throws IOException {
		Account a = s.jsonAuth(r);
		String id = r.str("id");
		if (id.isEmpty())
			return json(Json.obj("error", true, "message", "FAIL", "desc", "Device id is missing"));
		Properties p = LocalServer.loadProps(devicesFile(a.name));
		int next = Integer.parseInt(p.getProperty("next", "1"));
		String[] old = p.getProperty(id) == null ? null : p.getProperty(id).split("\t");
		String number = old != null ? old[0] : String.valueOf(next++);
		p.setProperty("next", String.valueOf(next));
		p.setProperty(id, number + "\t" + r.str("name") + "\t" + r.str("type") + "\t"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		LocalServer.saveProps(devicesFile(a.name), p);
		queues.computeIfAbsent(a.name + "\t" + id, k -> new LinkedList<String>()).clear();
		return json(Json.obj("error", false, "message", "SUCCESS"));
	}

	private Reply unlink(Req r) throws IOException {
		Account a = s.jsonAuth(r);
		Properties p = LocalServer.loadProps(devicesFile(a.name));
		if (p.remove(r.str("id")) == null || r.str("id").equals("next"))
			return json(Json.obj("error", true, "message", "FAIL", "desc", "This device is not linked"));
		LocalServer.saveProps(devicesFile(a.name), p);
		return json(Json.obj("error", false, "message", "SUCCESS"));
	}

	private Reply deviceList(Req r) throws IOException {
		Account a = s.jsonAuth(r);
		List<Object> names = new ArrayList<Object>(), ids = new ArrayList<Object>(), macs = new ArrayList<Object>(),
				dates = new ArrayList<Object>(), types = new ArrayList<Object>();
		Properties p = devices(a.name);
		List<String> keys = new ArrayList<String>(p.stringPropertyNames());
		keys.sort((x, y) -> Integer.parseInt(p.getProperty(x).split("\t")[0]) - Integer.parseInt(p.getProperty(y).split("\t")[0]));
		for (String id : keys) {
			String[] d = p.getProperty(id).split("\t", -1);
			names.add(d[1]);
			ids.add(d[0]);
			macs.add(id);
			dates.add(d[3]);
			types.add(d[2].equals("5") ? "ids_android_tablet" : d[2].equals("3") ? "ids_android" : d[2]);
		}
		return done("name", names, "id", ids, "mac_id", macs, "date", dates, "type", types);
	}

	// ---------------------------------------------------------------- push

	/** The account of a topic "<user>_PHONES", or null for a topic no device listens to. */
	private static String phonesUser(Object topic) {
		String t = topic instanceof String ? (String) topic : "";
		return t.endsWith("_PHONES") ? t.substring(0, t.length() - 7) : null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> payload(Req r) {
		try {
			Object o = Json.parse(r.str("payLoad"));
			return o instanceof Map ? (Map<String, Object>) o : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private Reply push(Req r) throws IOException {
		if (!"push".equals(r.get("action")))
			return jsonError("Unknown action");
		Map<String, Object> m = payload(r);
		if (m == null || !(m.get("TOPIC") instanceof String))
			return jsonError("Invalid payLoad");
		String msg = Json.write(m);
		s.log("pns.log", msg);
		String user = phonesUser(m.get("TOPIC"));
		if (user != null) {
			for (String id : devices(user).stringPropertyNames())
				queues.computeIfAbsent(user + "\t" + id, k -> new LinkedList<String>());
			for (Map.Entry<String, LinkedList<String>> q : queues.entrySet())
				if (q.getKey().startsWith(user + "\t"))
					q.getValue().add(msg);
			s.lock.notifyAll();
		}
		return done("message", "SUCCESS");
	}

	/** Long-poll: the device's next queued message, or "{}" after localserver.pollSeconds. */
	Reply subscribe(Req r) {
		Map<String, Object> m = payload(r);
		String user = m == null ? null : phonesUser(m.get("TOPIC"));
		if (user == null)
			return jsonError("Invalid payLoad");
		String key = user + "\t" + m.get("UID");
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("localserver.pollSeconds", 20);
		synchronized (s.lock) {
			LinkedList<String> q = queues.computeIfAbsent(key, k -> new LinkedList<String>());
			long left;
			try {
				while (q.isEmpty() && !s.stopped && (left = end - System.currentTimeMillis()) > 0)
					s.lock.wait(left);
			} catch (InterruptedException e) {
				// the server is stopping
			}
			String msg = q.poll();
			return new Reply(200, "application/json; charset=UTF-8",
					(msg == null ? "{}" : msg).getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
	}
}
