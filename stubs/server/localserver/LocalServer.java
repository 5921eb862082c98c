/*
 * Stand-in for the servers the app talks to, which can't be had: its account, file, workspace,
 * device and push servers and the Twitter and LinkedIn endpoints twitter4j and linkedin-j call.
 * One program on the JDK's own HTTP(S) server, on 127.0.0.1:443 (and :80 for the plain-http
 * calls), serving every host name alike. Every reply is computed from the request and the state
 * kept in the data folder:
 *   accounts/<name>.properties   accounts and workspace sub-accounts
 *   files/<account>/...          each account's files; meta/<account>.properties their versions
 *   devices/, uploads/, links.properties, facebook.properties, twitter.properties, linkedin.properties
 *   outbox.log, pns.log, twitter.log, linkedin.log   what was "sent", for tests to read
 * Run alone: java -cp target/test-classes localserver.LocalServer <dataDir>
 * In-process: LocalServer s = LocalServer.start(dataDir); ... s.stop();
 * Settings (system properties): localserver.port (443), localserver.httpPort (80, 0 = none),
 * localserver.host / localserver.pnsHost (the names the login reply hands out),
 * localserver.keystore (target/localserver/server.p12), localserver.keystorePassword,
 * localserver.quota (bytes per new account), localserver.pollSeconds (push long-poll bound).
 */
package localserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class LocalServer {

	static final String BAD_LOGIN = "invalid username or password";
	static final String QUOTA_FULL = "File could not be transferred. Used quota reached the limit.";

	final File data;
	final String host = System.getProperty("localserver.host", "evs.localserver.example");
	final String pnsHost = System.getProperty("localserver.pnsHost", "pns.localserver.example");
	final Object lock = new Object();
	volatile boolean stopped;

	final Files files = new Files(this);
	final Groups groups = new Groups(this);
	final OAuth oauth = new OAuth(this);

	private HttpServer https;
	private HttpServer http;
	private ExecutorService pool;
	private static final SecureRandom RANDOM = new SecureRandom();
	/** The loopback address it listens on; the clients' settings point at the same one. */
	static final String ADDRESS = System.getProperty("localserver.address", "127.0.0.1");

	private LocalServer(File data) {
		this.data = data;
	}

	/** Starts on the ports the system properties name (443 and 80 by default). */
	public static LocalServer start(File dataDir) throws IOException {
		return start(dataDir, Integer.getInteger("localserver.port", 443),
				Integer.getInteger("localserver.httpPort", 80));
	}

	public static LocalServer start(File dataDir, int httpsPort, int httpPort) throws IOException {
		LocalServer s = new LocalServer(dataDir);
		dataDir.mkdirs();
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "localserver");
			t.setDaemon(true);
			return t;
		});
		try {
			HttpsServer hs = HttpsServer.create(new InetSocketAddress(ADDRESS, httpsPort), 50);
			hs.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			s.https = hs;
			s.https.createContext("/", s::handle);
			s.https.setExecutor(s.pool);
			s.https.start();
			if (httpPort > 0) {
				s.http = HttpServer.create(new InetSocketAddress(ADDRESS, httpPort), 50);
				s.http.createContext("/", s::handle);
				s.http.setExecutor(s.pool);
				s.http.start();
			}
		} catch (IOException e) {
			s.stop();
			throw e;
		}
		return s;
	}

	public void stop() {
		stopped = true;
		synchronized (lock) {
			lock.notifyAll();
		}
		if (https != null)
			https.stop(0);
		if (http != null)
			http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		File dir = new File(args.length > 0 ? args[0] : "localserver-data");
		start(dir);
		System.out.println("Local server on " + ADDRESS + ":" + Integer.getInteger("localserver.port", 443)
				+ ", data in " + dir.getAbsolutePath());
	}

	private static SSLContext sslContext() throws IOException {
		String path = System.getProperty("localserver.keystore", "target/localserver/server.p12");
		char[] pass = System.getProperty("localserver.keystorePassword", "localserver").toCharArray();
		try (InputStream in = new FileInputStream(path)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, pass);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot load the server key from " + path, e);
		}
	}

	// ---------------------------------------------------------------- requests and replies

	static final class Req {
		String method, path;
		Headers headers;
		InputStream in;
		byte[] body = new byte[0];
		final Map<String, List<String>> form = new LinkedHashMap<String, List<String>>();
		final Map<String, String> fileNames = new LinkedHashMap<String, String>();
		final Map<String, byte[]> fileData = new LinkedHashMap<String, byte[]>();

		String get(String k) {
			List<String> l = form.get(k);
			return l == null || l.isEmpty() ? null : l.get(0);
		}

		String str(String k) {
			String v = get(k);
			return v == null ? "" : v;
		}

		List<String> all(String k) {
			List<String> l = form.get(k);
			return l == null ? new ArrayList<String>() : l;
		}

		String header(String k) {
			return headers.getFirst(k);
		}

		void add(String k, String v) {
			form.computeIfAbsent(k, x -> new ArrayList<String>()).add(v);
		}
	}

	static final class Reply {
		int code = 200;
		String type = "text/plain; charset=UTF-8";
		byte[] body = new byte[0];
		File file;
		long off, len;
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}

		Reply header(String k, String v) {
			headers.put(k, v);
			return this;
		}
	}

	/** Ends a request early with the given reply. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final Reply reply;

		Fail(Reply reply) {
			super(null, null, false, false);
			this.reply = reply;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req r = read(ex);
			if (r.path.equals("/pns/broadcast") && "subscribe".equals(r.get("action")))
				reply = groups.subscribe(r);
			else if (r.path.equals("/evs/put"))
				reply = files.put(r);
			else {
				synchronized (lock) {
					reply = route(r);
				}
			}
		} catch (Fail f) {
			reply = f.reply;
		} catch (Exception e) {
			e.printStackTrace();
			reply = text(500, "Server error: " + e);
		}
		try {
			send(ex, reply);
		} catch (IOException e) {
			// the client went away
		} finally {
			ex.close();
		}
	}

	private Reply route(Req r) throws Exception {
		switch (r.path) {
		case "/login": return login(r);
		case "/signup": return signup(r);
		case "/facebook/login": return facebookLogin(r);
		case "/facebook/linkFBAccount": return linkFacebook(r);
		case "/settings/changePassword": return changePassword(r);
		case "/encryption/store": return storeKey(r);
		case "/referral/getReferralLink": return referralLink(r);
		case "/forgotpassword": return forgotPassword(r);
		case "/resetPassword": return resetPassword(r);
		case "/apps/faq": return faq(r);
		case "/apps/faq/answer": return faqAnswer(r);
		case "/evs/validatePvtKey": return validateKey(r);
		case "/evs/configureAccount": return configureAccount(r);
		case "/evs/getServerAddress":
			xmlAuth(r.get("uid"), r.get("pwd"));
			return ok("webApiServer", host);
		case "/evs/getAccountQuota": return quota(r);
		}
		if (r.path.startsWith("/evs/"))
			return files.route(r);
		if (r.path.startsWith("/r/"))
			return referralPage(r);
		Reply reply = groups.route(r);
		if (reply == null)
			reply = oauth.route(r);
		if (reply == null)
			reply = text(404, "Not found: " + r.path);
		return reply;
	}

	private Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getPath();
		r.headers = ex.getRequestHeaders();
		r.in = ex.getRequestBody();
		String q = ex.getRequestURI().getRawQuery();
		// the app writes uid into its thumbnail URLs unencoded, so a '+' there is a plus
		parseForm(r, q, true);
		if (r.path.equals("/evs/put"))
			return r;
		r.body = readAll(r.in);
		String type = r.header("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
			parseMultipart(r, type);
		else if (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded"))
			parseForm(r, new String(r.body, StandardCharsets.ISO_8859_1), false);
		return r;
	}

	private static void parseForm(Req r, String q, boolean query) {
		if (q == null || q.isEmpty())
			return;
		for (String pair : q.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			if (query && k.equals("uid"))
				v = v.replace("+", "%2B");
			r.add(k, decode(v));
		}
	}

	private static void parseMultipart(Req r, String type) {
		int b = type.indexOf("boundary=");
		if (b < 0)
			return;
		String boundary = type.substring(b + 9).split(";")[0].trim();
		if (boundary.startsWith("\""))
			boundary = boundary.substring(1, boundary.length() - 1);
		byte[] body = r.body;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF after the boundary
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, headEnd);
			if (headEnd < 0 || next < 0)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = null, filename = null;
			for (String line : head.split("\r\n")) {
				if (!line.toLowerCase().startsWith("content-disposition"))
					continue;
				name = attr(line, "name");
				filename = attr(line, "filename");
			}
			if (name != null) {
				if (filename != null) {
					r.fileNames.put(name, filename);
					r.fileData.put(name, content);
				} else {
					r.add(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String line, String key) {
		for (String part : line.split(";")) {
			part = part.trim();
			if (part.startsWith(key + "=")) {
				String v = part.substring(key.length() + 1);
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2)
					v = v.substring(1, v.length() - 1);
				return v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		if (from < 0)
			return -1;
		outer: for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private void send(HttpExchange ex, Reply reply) throws IOException {
		Headers h = ex.getResponseHeaders();
		h.set("Content-Type", reply.type);
		for (Map.Entry<String, String> e : reply.headers.entrySet())
			h.set(e.getKey(), e.getValue());
		long len = reply.file != null ? reply.len : reply.body.length;
		boolean head = ex.getRequestMethod().equals("HEAD") || reply.code == 204;
		ex.sendResponseHeaders(reply.code, head || len == 0 ? -1 : len);
		if (head || len == 0)
			return;
		OutputStream out = ex.getResponseBody();
		if (reply.file == null) {
			out.write(reply.body);
		} else {
			try (RandomAccessFile f = new RandomAccessFile(reply.file, "r")) {
				f.seek(reply.off);
				byte[] buf = new byte[65536];
				long left = reply.len;
				while (left > 0) {
					int n = f.read(buf, 0, (int) Math.min(buf.length, left));
					if (n < 0)
						break;
					out.write(buf, 0, n);
					left -= n;
				}
			}
		}
		out.close();
	}

	// ---------------------------------------------------------------- reply builders

	static Reply text(int code, String s) {
		return new Reply(code, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static Reply html(String title, String body) {
		String s = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>";
		return new Reply(200, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static Reply json(Map<String, Object> m) {
		return new Reply(200, "application/json; charset=UTF-8", Json.write(m).getBytes(StandardCharsets.UTF_8));
	}

	static Reply jsonError(String desc) {
		return json(Json.obj("error", true, "desc", desc));
	}

	/** An XML document: root element with attributes, then one element per entry of items. */
	static Reply xml(String root, String[] attrs, List<String[]> items) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append('<').append(root);
		attrs(sb, attrs);
		sb.append('>');
		if (items != null)
			for (String[] item : items) {
				sb.append("<item");
				attrs(sb, item);
				sb.append("/>");
			}
		sb.append("</").append(root).append('>');
		return new Reply(200, "text/xml; charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void attrs(StringBuilder sb, String[] kv) {
		for (int i = 0; i + 1 < kv.length; i += 2)
			sb.append(' ').append(kv[i]).append("=\"").append(esc(kv[i + 1])).append('"');
	}

	/** {@code <tree message="SUCCESS" .../>} */
	static Reply ok(String... attrs) {
		return okItems(null, attrs);
	}

	static Reply okItems(List<String[]> items, String... attrs) {
		String[] all = new String[attrs.length + 2];
		all[0] = "message";
		all[1] = "SUCCESS";
		System.arraycopy(attrs, 0, all, 2, attrs.length);
		return xml("tree", all, items);
	}

	/** {@code <tree message="<message>" desc="<desc>"/>}: the app reads desc only for "ERROR". */
	static Reply tree(String message, String desc) {
		return xml("tree", new String[] { "message", message, "desc", desc }, null);
	}

	static String esc(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default:
				if (c < 0x20 && c != '\t' && c != '\n' && c != '\r')
					sb.append(' ');
				else
					sb.append(c);
			}
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- accounts

	final class Account {
		final String name;
		final File file;
		final Properties p;

		Account(String name, File file, Properties p) {
			this.name = name;
			this.file = file;
			this.p = p;
		}

		boolean workspace() {
			return "workspace".equals(p.getProperty("kind"));
		}

		/** The account whose files these are: a workspace's files are a folder of its owner's. */
		String owner() {
			return workspace() ? p.getProperty("owner") : name;
		}

		/** Where this account's "/" lies in its owner's files. */
		String base() {
			return workspace() ? p.getProperty("path") : "/";
		}

		boolean isPrivate() {
			return "private".equals(p.getProperty("configtype"));
		}

		void save() throws IOException {
			saveProps(file, p);
		}
	}

	File accountFile(String name) {
		return new File(data, "accounts/" + enc(name) + ".properties");
	}

	Account account(String name) throws IOException {
		if (name == null || name.isEmpty())
			return null;
		File f = accountFile(name);
		if (!f.isFile())
			return null;
		return new Account(name, f, loadProps(f));
	}

	Account newAccount(String name, String password) throws IOException {
		Properties p = new Properties();
		p.setProperty("password", password);
		p.setProperty("created", now());
		Account a = new Account(name, accountFile(name), p);
		a.save();
		return a;
	}

	List<Account> allAccounts() throws IOException {
		List<Account> l = new ArrayList<Account>();
		File[] fs = new File(data, "accounts").listFiles();
		if (fs != null)
			for (File f : fs)
				if (f.getName().endsWith(".properties"))
					l.add(new Account(dec(f.getName().substring(0, f.getName().length() - 11)), f, loadProps(f)));
		return l;
	}

	/** The account named by uid/pwd of an /evs call, or an XML error reply. */
	Account xmlAuth(String uid, String pwd) throws IOException {
		Account a = account(uid);
		if (a == null || pwd == null || !pwd.equals(a.p.getProperty("password")))
			throw new Fail(tree("ERROR", BAD_LOGIN));
		if ("y".equals(a.p.getProperty("removed")))
			throw new Fail(tree("ERROR", "This WorkSpace is no longer shared"));
		return a;
	}

	/** The main account named by username/password of a JSON call, or a JSON error reply. */
	Account jsonAuth(Req r) throws IOException {
		Account a = account(r.get("username"));
		if (a == null || a.workspace() || !r.str("password").equals(a.p.getProperty("password")))
			throw new Fail(jsonError(BAD_LOGIN));
		return a;
	}

	/** JSON with "error" as the text "FALSE"/"TRUE", which the sign-in screens read as a string. */
	private static Reply loginJson(boolean error, Object... kv) {
		Object[] all = new Object[kv.length + 2];
		all[0] = "error";
		all[1] = error ? "TRUE" : "FALSE";
		System.arraycopy(kv, 0, all, 2, kv.length);
		return json(Json.obj(all));
	}

	private Reply login(Req r) throws IOException {
		String user = r.str("username").trim();
		if (r.str("password").isEmpty())
			return loginJson(true, "desc", "The Password field is required.");
		Account a = account(user);
		if (a == null || a.workspace() || !r.str("password").equals(a.p.getProperty("password")))
			return loginJson(true, "desc", BAD_LOGIN);
		return loginJson(false, "evsweb_server", host, "pns_server", pnsHost,
				"configtype", a.isPrivate() ? "private" : "default", "firstname", a.p.getProperty("firstname", ""));
	}

	private Reply signup(Req r) throws IOException {
		String user = r.str("username").trim();
		if (!user.matches("[^@\\s/\\\\]+@[^@\\s/\\\\]+\\.[A-Za-z]{2,}"))
			return loginJson(true, "desc", "INVALID USERNAME");
		if (account(user) != null)
			return loginJson(true, "desc", "USERNAME ALREADY EXISTS");
		String pass = r.str("orgpassword");
		if (pass.isEmpty())
			return loginJson(true, "desc", "The Password field is required.");
		if (!pass.equals(r.str("cpassword")))
			return loginJson(true, "desc", "Passwords do not match");
		String key = configKey(r);
		if (key == null)
			return loginJson(true, "desc", "Encryption keys do not match");
		createUser(user, pass, key);
		return loginJson(false, "desc", "Account created successfully");
	}

	/** The private key of a PRIVATE configtype ("" for DEFAULT), or null when it is unusable. */
	private static String configKey(Req r) {
		if (!"PRIVATE".equalsIgnoreCase(r.str("configtype")))
			return "";
		String key = r.str("pvtkey");
		return key.length() < 4 || !key.equals(r.str("pvtkeyconfirm")) ? null : key;
	}

	private Account createUser(String user, String pass, String key) throws IOException {
		Account a = newAccount(user, pass);
		a.p.setProperty("kind", "user");
		a.p.setProperty("configtype", key.isEmpty() ? "default" : "private");
		a.p.setProperty("pvtkey", key);
		a.p.setProperty("firstname", user.substring(0, user.indexOf('@')));
		a.p.setProperty("quota", String.valueOf(Long.getLong("localserver.quota", 5L << 30)));
		a.save();
		files.root(user).mkdirs();
		return a;
	}

	/*
	 * Facebook sign-in: the access token is "<Facebook user>:<random hex>" (the stand-in SDK's), and
	 * the user before ':' is who signed in (a user that is an e-mail address stands for the user of
	 * that address). A user linked to an account signs in. An unlinked one whose address has an
	 * account is asked to link it (linkFBAccount links the last unlinked user to the account it
	 * names); any other is asked for its configuration, and the call that brings it makes the
	 * user's account.
	 */
	private Reply facebookLogin(Req r) throws IOException {
		String token = r.str("access_token");
		if (token.isEmpty())
			return json(Json.obj("error", true, "desc", "Facebook access token is missing"));
		String fbUser = token.indexOf(':') > 0 ? token.substring(0, token.indexOf(':')) : token;
		File f = new File(data, "facebook.properties");
		Properties fb = loadProps(f);
		Account a = account(fb.getProperty("user." + fbUser));
		if (a != null)
			return json(Json.obj("error", false, "username", a.name, "password", a.p.getProperty("password")));
		fb.setProperty("pending", fbUser);
		saveProps(f, fb);
		String email = fbUser.matches("[^@\\s]+@[^@\\s]+") ? fbUser : null;
		if (r.get("configtype") == null) {
			if (email != null && account(email) != null)
				return json(Json.obj("error", true, "desc", "link facebook account", "username", email));
			return json(Json.obj("error", true, "desc", "Please pass configuration information"));
		}
		String key = configKey(r);
		if (key == null)
			return json(Json.obj("error", true, "desc", "Encryption keys do not match"));
		String user = email != null && account(email) == null ? email : "fb" + hex(md5(fbUser)).substring(0, 12) + "@facebook.localserver.example";
		if (account(user) == null)
			createUser(user, randomHex(6), key);
		fb.setProperty("user." + fbUser, user);
		fb.remove("pending");
		saveProps(f, fb);
		a = account(user);
		return json(Json.obj("error", false, "username", user, "password", a.p.getProperty("password")));
	}

	private Reply linkFacebook(Req r) throws IOException {
		Account a = account(r.get("username"));
		if (a == null || a.workspace() || !r.str("password").equals(a.p.getProperty("password")))
			return loginJson(true, "desc", BAD_LOGIN);
		File f = new File(data, "facebook.properties");
		Properties fb = loadProps(f);
		String fbUser = fb.getProperty("pending");
		if (fbUser == null)
			return loginJson(true, "desc", "No Facebook sign-in to link");
		fb.setProperty("user." + fbUser, a.name);
		fb.setProperty("app." + fbUser, r.str("signed_request"));
		fb.remove("pending");
		saveProps(f, fb);
		return loginJson(false);
	}

	private Reply changePassword(Req r) throws IOException {
		Account a = account(r.get("username"));
		if (a == null || a.workspace() || !r.str("old_password").equals(a.p.getProperty("password")))
			return jsonError("The old password is incorrect");
		if (r.str("new_password").isEmpty())
			return jsonError("The New Password field is required.");
		a.p.setProperty("password", r.str("new_password"));
		a.save();
		return json(Json.obj("error", false, "desc", "Password changed successfully"));
	}

	private Reply storeKey(Req r) throws IOException {
		Account a = jsonAuth(r);
		if (!a.isPrivate())
			return jsonError("This account does not use a private encryption key");
		if (!r.str("pvtkey").equals(a.p.getProperty("pvtkey")))
			return jsonError("ENCRYPTION VALIDATION FAILED");
		a.p.setProperty("keystored", "y");
		a.save();
		return json(Json.obj("error", false, "desc", "Encryption key stored"));
	}

	private Reply validateKey(Req r) throws IOException {
		Account a = xmlAuth(r.get("uid"), r.get("pwd"));
		if (a.isPrivate() && r.str("pvtkey").equals(a.p.getProperty("pvtkey")))
			return ok();
		return tree("error", "Encryption Key is invalid");
	}

	private Reply configureAccount(Req r) throws IOException {
		Account a = xmlAuth(r.get("uid"), r.get("pwd"));
		boolean priv = "private".equalsIgnoreCase(r.str("enctype"));
		if (priv && r.str("pvtkey").length() < 4)
			return tree("ERROR", "Encryption Key is invalid");
		a.p.setProperty("configtype", priv ? "private" : "default");
		a.p.setProperty("pvtkey", priv ? r.str("pvtkey") : "");
		a.save();
		return ok();
	}

	private Reply quota(Req r) throws IOException {
		Account a = xmlAuth(r.get("uid"), r.get("pwd"));
		Account owner = account(a.owner());
		long[] use = files.usage(owner.name);
		return ok("totalquota", owner.p.getProperty("quota"), "usedquota", String.valueOf(use[0]),
				"filecount", String.valueOf(use[1]));
	}

	private Reply referralLink(Req r) throws IOException {
		Account a = jsonAuth(r);
		String code = a.p.getProperty("referral");
		if (code == null) {
			code = randomHex(5);
			a.p.setProperty("referral", code);
			a.save();
		}
		return json(Json.obj("error", false, "ref_short_link", "https://" + host + "/r/" + code));
	}

	private Reply referralPage(Req r) throws IOException {
		String code = r.path.substring(3);
		for (Account a : allAccounts())
			if (code.equals(a.p.getProperty("referral")))
				return html("Invitation", "<p>" + esc(a.p.getProperty("firstname", a.name))
						+ " invites you to sign up. Create your account in the app.</p>");
		return text(404, "Unknown referral link");
	}

	/* Forgot password: XML <forgotpassword res desc/>, res first (its first attribute is the status). */
	private Reply forgotPassword(Req r) throws IOException {
		Account a = account(r.str("username").trim());
		if (a == null || a.workspace())
			return xml("forgotpassword", new String[] { "res", "FAIL", "desc", "USERNAME DOES NOT EXIST" }, null);
		String token = randomHex(8);
		a.p.setProperty("reset", token);
		a.save();
		outbox(a.name, "Password reset", "https://" + host + "/resetPassword?u=" + enc(a.name) + "&t=" + token);
		return xml("forgotpassword", new String[] { "res", "SUCCESS", "desc", "Password reset link sent" }, null);
	}

	private Reply resetPassword(Req r) throws IOException {
		Account a = account(r.get("u"));
		if (a == null || r.str("t").isEmpty() || !r.str("t").equals(a.p.getProperty("reset")))
			return html("Password reset", "<p>This link is no longer valid.</p>");
		if (r.str("password").isEmpty())
			return html("Password reset", "<form method=\"get\"><input type=\"hidden\" name=\"u\" value=\"" + esc(a.name)
					+ "\"><input type=\"hidden\" name=\"t\" value=\"" + esc(r.str("t"))
					+ "\"><input type=\"password\" name=\"password\"><input type=\"submit\" value=\"Set password\"></form>");
		a.p.setProperty("password", r.str("password"));
		a.p.remove("reset");
		a.save();
		return html("Password reset", "<p>The password of " + esc(a.name) + " has been changed.</p>");
	}

	// ---------------------------------------------------------------- help

	private static final String[][] FAQ = {
		{ "How do I upload files from my %s?", "Open My Files, go to the folder you want, tap the upload button and pick photos, videos or other files. The upload queue shows the progress." },
		{ "How does Mobile Upload work?", "With Mobile Upload on, new photos and videos taken on your %s are uploaded to /Out of Box/Mobile Uploads." },
		{ "How do I share a file?", "Long-press a file and choose Share. You can copy its public link, e-mail it or post it." },
		{ "What is a WorkSpace?", "A WorkSpace is a folder you share with other users. Members see and edit its files from their own accounts." },
		{ "How do I view files offline?", "Mark a file for offline view; it is kept on your %s and refreshed when it changes." },
		{ "How do I unlink a device?", "Open Settings, Manage Devices, and unlink the device. Its local data is erased." },
	};

	private Reply faq(Req r) {
		String device = "android_tablet".equals(r.get("device")) ? "tablet" : "phone";
		List<String[]> items = new ArrayList<String[]>();
		for (int i = 0; i < FAQ.length; i++)
			items.add(new String[] { "question", String.format(FAQ[i][0], device),
					"answer", "https://" + host + "/apps/faq/answer?device=" + device + "&n=" + i });
		return xml("faq", new String[0], items);
	}

	private Reply faqAnswer(Req r) {
		int n;
		try {
			n = Integer.parseInt(r.str("n"));
		} catch (NumberFormatException e) {
			n = -1;
		}
		if (n < 0 || n >= FAQ.length)
			return text(404, "No such question");
		String device = "tablet".equals(r.get("device")) ? "tablet" : "phone";
		return html(String.format(FAQ[n][0], device), "<p>" + esc(String.format(FAQ[n][1], device)) + "</p>");
	}

	// ---------------------------------------------------------------- small helpers

	void outbox(String to, String subject, String text) throws IOException {
		log("outbox.log", to + "\t" + subject + "\t" + text);
	}

	void log(String file, String line) throws IOException {
		try (OutputStream out = new FileOutputStream(new File(data, file), true)) {
			out.write((now() + "\t" + line + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	static Properties loadProps(File f) throws IOException {
		Properties p = new Properties();
		if (f.isFile())
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			}
		return p;
	}

	static void saveProps(File f, Properties p) throws IOException {
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[65536];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	static String now() {
		return date(System.currentTimeMillis());
	}

	/** The app's date format, yyyy/MM/dd HH:mm:ss. */
	static String date(long ms) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(ms));
	}

	static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String s) {
		try {
			return dec(s);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		return hex(b);
	}

	static byte[] md5(String s) {
		return md5(s.getBytes(StandardCharsets.UTF_8));
	}

	static byte[] md5(byte[] b) {
		try {
			return MessageDigest.getInstance("MD5").digest(b);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}
}
