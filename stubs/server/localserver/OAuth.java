/*
 * Part of the local server stand-in (see LocalServer): plain stand-ins of the Twitter endpoints
 * twitter4j calls (OAuth request_token, authorize, access_token; statuses/update,
 * account/verify_credentials) and the LinkedIn ones linkedin-j calls (OAuth requestToken,
 * authorize, accessToken; people/~, current-status, shares). Authorizing approves at once; what
 * is posted is recorded in twitter.log and linkedin.log of the data folder.
 */
package localserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import localserver.LocalServer.Reply;
import localserver.LocalServer.Req;

/**
 * Routes request paths to OAuth 1.0a handshakes and posting handlers for two services, keeping
 * each service's tokens and counters in a properties file in the data folder. A request token is
 * stored with its secret and callback, authorize adds a verifier, and access_token trades a
 * matching verifier for an access token bound to a user number that the profile and posting
 * handlers look up.
 */
final class OAuth {

	private final LocalServer s;

	OAuth(LocalServer s) {
		this.s = s;
	}

	Reply route(Req r) throws IOException {
		switch (r.path) {
		case "/oauth/request_token": return requestToken(r, "twitter");
		case "/oauth/authorize":
		case "/oauth/authenticate": return authorize(r, "twitter");
		case "/oauth/access_token": return accessToken(r, "twitter");
		case "/1.1/statuses/update.json": return tweet(r);
		case "/1.1/account/verify_credentials.json": return twitterUser(r);
		case "/uas/oauth/requestToken": return requestToken(r, "linkedin");
		case "/uas/oauth/authorize": return authorize(r, "linkedin");
		case "/uas/oauth/accessToken": return accessToken(r, "linkedin");
		}
		if (r.path.startsWith("/v1/people/~"))
			return linkedIn(r);
		return null;
	}

	/** The oauth_* parameters of the Authorization header, then of the form. */
	private static Map<String, String> params(Req r) {
		Map<String, String> m = new HashMap<String, String>();
		for (Map.Entry<String, List<String>> e : r.form.entrySet())
			if (e.getKey().startsWith("oauth_") && !e.getValue().isEmpty())
				m.put(e.getKey(), e.getValue().get(0));
		String h = r.header("Authorization");
		if (h != null && h.startsWith("OAuth "))
			for (String part : h.substring(6).split(",")) {
				int eq = part.indexOf('=');
				if (eq < 0)
					continue;
				String v = part.substring(eq + 1).trim();
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2)
					v = v.substring(1, v.length() - 1);
				m.put(part.substring(0, eq).trim(), LocalServer.dec(v));
			}
		return m;
	}

	private File store(String service) {
		return new File(s.data, service + ".properties");
	}

	private static Reply form(int code, String text) {
		return new Reply(code, "application/x-www-form-urlencoded", text.getBytes(StandardCharsets.UTF_8));
	}

	private Reply requestToken(Req r, String service) throws IOException {
		Properties p = LocalServer.loadProps(store(service));
		String token = LocalServer.randomHex(12), secret = LocalServer.randomHex(12);
		String callback = params(r).getOrDefault("oauth_callback", "oob");
		p.setProperty("request." + token, secret + "\t" + callback + "\t");
		LocalServer.saveProps(store(service), p);
		return form(200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
	}

	/** The user's approval: back to the callback with a verifier (or the verifier shown, for "oob"). */
	private Reply authorize(Req r, String service) throws IOException {
		Properties p = LocalServer.loadProps(store(service));
		String token = r.str("oauth_token");
		String v = p.getProperty("request." + token);
		if (v == null)
			return LocalServer.html("Authorization failed", "<p>The request token is not valid.</p>");
		String[] t = v.split("\t", -1);
		String verifier = LocalServer.randomHex(4);
		p.setProperty("request." + token, t[0] + "\t" + t[1] + "\t" + verifier);
		LocalServer.saveProps(store(service), p);
		if (t[1].equals("oob") || t[1].isEmpty())
			return LocalServer.html("Authorized", "<p>Enter this PIN in the app: <code>" + verifier + "</code></p>");
		String to = t[1] + (t[1].contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + verifier;
		return new Reply(302, "text/plain", new byte[0]).header("Location", to);
	}

	private Reply accessToken(Req r, String service) throws IOException {
		// No oauth_signature, consumer key, timestamp or nonce is checked anywhere in this stub,
		// unlike Twitter and LinkedIn, which reject a request whose signature does not verify.
		Map<String, String> o = params(r);
		Properties p = LocalServer.loadProps(store(service));
		String token = o.getOrDefault("oauth_token", "");
		String v = p.getProperty("request." + token);
		String[] t = v == null ? null : v.split("\t", -1);
		if (t == null || t[2].isEmpty() || !t[2].equals(o.get("oauth_verifier")))
			return new Reply(401, "text/plain", "Invalid request token or verifier".getBytes(StandardCharsets.UTF_8));
		p.remove("request." + token);
		// Every completed handshake creates a new user number, whereas the real services return
		// the same account id each time one account authorizes.
		int user = Integer.parseInt(p.getProperty("users", "0")) + 1;
		p.setProperty("users", String.valueOf(user));
		String access = LocalServer.randomHex(12), secret = LocalServer.randomHex(12);
		p.setProperty("access." + access, secret + "\t" + user);
		LocalServer.saveProps(store(service), p);
		String name = "localuser" + user;
		if (service.equals("twitter"))
			return form(200, "oauth_token=" + access + "&oauth_token_secret=" + secret + "&user_id=" + user + "&screen_name=" + name);
		return form(200, "oauth_token=" + access + "&oauth_token_secret=" + secret + "&oauth_expires_in=5183999");
	}

	/** The user number behind the request's access token, or null. */
	private String user(Req r, String service) throws IOException {
		String v = LocalServer.loadProps(store(service)).getProperty("access." + params(r).get("oauth_token"));
		return v == null ? null : v.split("\t")[1];
	}

	private static String twitterDate(long ms) {
		SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(ms));
	}

	private static Map<String, Object> twitterUser(String user) {
		return Json.obj("id", Long.parseLong(user), "id_str", user, "name", "Local User " + user, "screen_name", "localuser" + user,
				"created_at", twitterDate(0));
	}

	private static Reply twitterError(int code, int errorCode, String message) {
		Reply reply = LocalServer.json(Json.obj("errors", List.of(Json.obj("code", errorCode, "message", message))));
		reply.code = code;
		return reply;
	}

	private Reply twitterUser(Req r) throws IOException {
		String user = user(r, "twitter");
		if (user == null)
			return twitterError(401, 89, "Invalid or expired token.");
		return LocalServer.json(twitterUser(user));
	}

	private Reply tweet(Req r) throws IOException {
		String user = user(r, "twitter");
		if (user == null)
			return twitterError(401, 89, "Invalid or expired token.");
		String text = r.str("status");
		// Only an empty status is refused here; Twitter also rejects a status longer than its
		// character limit, which this stub accepts.
		if (text.trim().isEmpty())
			return twitterError(403, 170, "Missing required parameter: status.");
		Properties p = LocalServer.loadProps(store("twitter"));
		String key = "status." + user + "." + LocalServer.hex(LocalServer.md5(text));
		if (p.getProperty(key) != null)
			return twitterError(403, 187, "Status is a duplicate.");
		long id = Long.parseLong(p.getProperty("statuses", "0")) + 1;
		p.setProperty("statuses", String.valueOf(id));
		p.setProperty(key, String.valueOf(id));
		LocalServer.saveProps(store("twitter"), p);
		s.log("twitter.log", "localuser" + user + "\t" + text);
		return LocalServer.json(Json.obj("created_at", twitterDate(System.currentTimeMillis()), "id", id, "id_str", String.valueOf(id),
				"text", text, "user", twitterUser(user)));
	}

	private static Reply linkedInXml(int code, String xml) {
		return new Reply(code, "text/xml; charset=UTF-8",
				("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" + xml).getBytes(StandardCharsets.UTF_8));
	}

	private Reply linkedIn(Req r) throws IOException {
		String user = user(r, "linkedin");
		if (user == null)
			return linkedInXml(401, "<error><status>401</status><timestamp>" + System.currentTimeMillis()
					+ "</timestamp><error-code>0</error-code><message>[unauthorized]. The token used in the OAuth request is not valid.</message></error>");
		String rest = r.path.substring("/v1/people/~".length());
		String body = new String(r.body, StandardCharsets.UTF_8);
		if (rest.equals("/current-status") && r.method.equals("PUT")) {
			s.log("linkedin.log", "user" + user + "\tstatus\t" + text(body));
			return new Reply(204, "text/plain", new byte[0]);
		}
		if (rest.equals("/current-status") && r.method.equals("DELETE")) {
			s.log("linkedin.log", "user" + user + "\tstatus\t");
			return new Reply(204, "text/plain", new byte[0]);
		}
		if (rest.equals("/shares") && r.method.equals("POST")) {
			s.log("linkedin.log", "user" + user + "\tshare\t" + text(body));
			String key = "UNIU-" + user + "-" + LocalServer.randomHex(6);
			return linkedInXml(201, "<update><update-key>" + key + "</update-key><update-url>http://" + s.host + "/linkedin/" + key
					+ "</update-url></update>");
		}
		if (r.method.equals("GET") && (rest.isEmpty() || rest.startsWith(":")))
			return linkedInXml(200, "<person><id>user" + user + "</id><first-name>Local</first-name><last-name>User " + user
					+ "</last-name><headline>Local test user</headline></person>");
		return linkedInXml(404, "<error><status>404</status><message>Not found</message></error>");
	}

	/** The text of an XML body without its tags. */
	private static String text(String xml) {
		return xml.replaceAll("<\\?[^>]*\\?>", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()
				.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}
}
