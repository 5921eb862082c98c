/*
 * Part of the local server stand-in (see LocalServer): the file calls under /evs/. Each account's
 * files lie on disk under files/<account>/; a workspace sub-account sees a folder of its owner's.
 * Versions, upload checksums, capture dates and orientations lie in meta/<owner>.properties.
 */
package localserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.imageio.ImageIO;

import localserver.LocalServer.Account;
import localserver.LocalServer.Fail;
import localserver.LocalServer.Reply;
import localserver.LocalServer.Req;

import static localserver.LocalServer.QUOTA_FULL;
import static localserver.LocalServer.date;
import static localserver.LocalServer.enc;
import static localserver.LocalServer.ok;
import static localserver.LocalServer.okItems;
import static localserver.LocalServer.tree;

final class Files {

	private final LocalServer s;
	/** Stream tokens: token to {owner, path}. */
	private final Map<String, String[]> tokens = new HashMap<String, String[]>();

	Files(LocalServer s) {
		this.s = s;
	}

	File root(String owner) {
		return new File(s.data, "files/" + enc(owner));
	}

	/** Bytes and number of the owner's files. */
	long[] usage(String owner) {
		long[] u = new long[2];
		walk(root(owner), u);
		return u;
	}

	private static void walk(File f, long[] u) {
		File[] fs = f.listFiles();
		if (fs == null)
			return;
		for (File c : fs) {
			if (c.isDirectory()) {
				walk(c, u);
			} else {
				u[0] += c.length();
				u[1]++;
			}
		}
	}

	private boolean fits(String owner, long more) throws IOException {
		Account o = s.account(owner);
		return more <= 0 || usage(owner)[0] + more <= Long.parseLong(o.p.getProperty("quota", "0"));
	}

	// ---------------------------------------------------------------- paths

	/** "/a/b" form; "." and ".." are refused so no path leaves the account's folder. */
	static String norm(String p) {
		StringBuilder sb = new StringBuilder();
		for (String part : (p == null ? "" : p).split("/")) {
			if (part.isEmpty())
				continue;
			if (part.equals(".") || part.equals(".."))
				throw new Fail(tree("ERROR", "Invalid path"));
			sb.append('/').append(part);
		}
		return sb.length() == 0 ? "/" : sb.toString();
	}

	static String join(String dir, String name) {
		return dir.equals("/") ? "/" + name : dir + "/" + name;
	}

	static String parent(String p) {
		int i = p.lastIndexOf('/');
		return i <= 0 ? "/" : p.substring(0, i);
	}

	static String name(String p) {
		return p.substring(p.lastIndexOf('/') + 1);
	}

	static boolean under(String p, String dir) {
		return dir.equals("/") || p.equals(dir) || p.startsWith(dir + "/");
	}

	private static boolean validName(String n) {
		return n != null && !n.isEmpty() && !n.contains("/") && !n.contains("\\") && !n.equals(".") && !n.equals("..");
	}

	/** An account as the file calls see it: its owner's files from its base folder. */
	final class View {
		final Account acc;
		final String owner, base;
		final Meta meta;

		View(Account acc) throws IOException {
			this.acc = acc;
			this.owner = acc.owner();
			this.base = acc.base();
			this.meta = new Meta(owner);
		}

		String abs(String p) {
			String n = norm(p);
			return base.equals("/") ? n : n.equals("/") ? base : base + n;
		}

		/** The path this account uses for an owner path. */
		String rel(String abs) {
			return base.equals("/") ? abs : abs.equals(base) ? "/" : abs.substring(base.length());
		}

		File file(String abs) {
			return new File(root(owner), abs.substring(1));
		}
	}

	/** Calls the app makes without the private key: they read no file's content. */
	private static final Set<String> KEYLESS = Set.of("/evs/getProperties", "/evs/getFileListProperties",
			"/evs/searchFiles", "/evs/getThumbnail");

	/** The caller's view; a private account's file calls must carry its key as pvtkey. */
	private View view(Req r) throws IOException {
		View v = new View(s.xmlAuth(r.get("uid"), r.get("pwd")));
		if (v.acc.isPrivate() && !KEYLESS.contains(r.path) && !r.str("pvtkey").equals(v.acc.p.getProperty("pvtkey")))
			throw new Fail(tree("ERROR", "ENCRYPTION VALIDATION FAILED"));
		return v;
	}

	/** Per-owner file facts keyed by "<path>\t<field>": v (version), md5, cap, ornt. */
	final class Meta {
		final File f;
		final Properties p;

		Meta(String owner) throws IOException {
			f = new File(s.data, "meta/" + enc(owner) + ".properties");
			p = LocalServer.loadProps(f);
		}

		String get(String path, String k) {
			return p.getProperty(path + "\t" + k);
		}

		void put(String path, String k, String v) {
			if (v == null || v.isEmpty())
				p.remove(path + "\t" + k);
			else
				p.setProperty(path + "\t" + k, v);
		}

		String ver(String path) {
			String v = get(path, "v");
			return v == null ? "1" : v;
		}

		void bump(String path) {
			put(path, "v", String.valueOf(Integer.parseInt(ver(path)) + 1));
		}

		void removeTree(String path) {
			for (String k : p.stringPropertyNames())
				if (under(k.substring(0, k.indexOf('\t')), path))
					p.remove(k);
		}

		void moveTree(String from, String to) {
			copyTree(from, this, to);
			removeTree(from);
		}

		void copyTree(String from, Meta dst, String to) {
			for (String k : p.stringPropertyNames()) {
				String path = k.substring(0, k.indexOf('\t'));
				if (under(path, from))
					dst.p.setProperty(to + path.substring(from.length()) + k.substring(k.indexOf('\t')), p.getProperty(k));
			}
		}

		void save() throws IOException {
			LocalServer.saveProps(f, p);
		}
	}

	// ---------------------------------------------------------------- calls

	Reply route(Req r) throws Exception {
		if (r.path.startsWith("/evs/datafiles/"))
			return dataFile(r);
		switch (r.path) {
		case "/evs/browseFolder": return browse(r);
		case "/evs/getProperties": return properties(r);
		case "/evs/getFileListProperties": return listProperties(r);
		case "/evs/createFolder": return createFolder(r);
		case "/evs/renameFileFolder": return rename(r);
		case "/evs/move": return move(r);
		case "/evs/saveto": return saveTo(r);
		case "/evs/deleteFile": return delete(r);
		case "/evs/downloadFile": return download(r);
		case "/evs/getStreamToken": return streamToken(r);
		case "/evs/getThumbnail": return thumbnail(r);
		case "/evs/rotate": return rotate(r);
		case "/evs/uploadFile": return uploadFile(r);
		case "/evs/getUploadID": return uploadId(r);
		case "/evs/checkUploadedSize": return uploadedSize(r);
		case "/evs/getMD5List": return md5List(r);
		case "/evs/searchFiles": return search(r);
		}
		return LocalServer.text(404, "Not found: " + r.path);
	}

	/** One listing entry: resname restype size lmd ver thumb share capture_date. */
	private String[] entry(View v, String abs, File f, Set<String> workspaces, Set<String> links) {
		boolean dir = f.isDirectory();
		String share = workspaces.contains(abs) ? (links.contains(abs) ? "B" : "W") : links.contains(abs) ? "P" : "-";
		String cap = v.meta.get(abs, "cap");
		return new String[] { "resname", f.getName(), "restype", dir ? "0" : "1", "size", dir ? "0" : String.valueOf(f.length()),
				"lmd", date(f.lastModified()), "ver", dir ? "0" : v.meta.ver(abs), "thumb", !dir && hasThumbnail(f) ? "Y" : "N",
				"share", share, "capture_date", cap != null && cap.startsWith("Dt:") && cap.length() >= 13 ? cap : "0" };
	}

	private static File[] sorted(File dir) {
		File[] fs = dir.listFiles();
		if (fs == null)
			return new File[0];
		Arrays.sort(fs, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
				: a.getName().compareToIgnoreCase(b.getName()));
		return fs;
	}

	private Reply browse(Req r) throws IOException {
		View v = view(r);
		String abs = v.abs(r.get("p"));
		File d = v.file(abs);
		if (!d.isDirectory())
			return tree("ERROR", "Folder not found");
		Set<String> ws = s.groups.workspacePaths(v.owner), links = s.groups.linkedPaths(v.owner);
		List<String[]> items = new ArrayList<String[]>();
		for (File f : sorted(d))
			items.add(entry(v, join(abs, f.getName()), f, ws, links));
		if (items.isEmpty())
			return tree("ERROR", "NO RECORDS");
		return okItems(items);
	}

	private Reply properties(Req r) throws IOException {
		View v = view(r);
		String abs = v.abs(r.get("p"));
		File f = v.file(abs);
		if (!f.exists())
			return tree("ERROR", "File / Folder not found");
		return ok("lmd", date(f.lastModified()), "size", String.valueOf(f.isFile() ? f.length() : 0),
				"ver", f.isFile() ? v.meta.ver(abs) : "0", "restype", f.isDirectory() ? "0" : "1");
	}

	private Reply listProperties(Req r) throws IOException {
		View v = view(r);
		List<String[]> items = new ArrayList<String[]>();
		for (String p : r.all("p")) {
			String abs = v.abs(p);
			File f = v.file(abs);
			if (!f.isFile())
				items.add(new String[] { "path", p, "message", "FAIL" });
			else
				items.add(new String[] { "path", p, "message", "SUCCESS", "ver", v.meta.ver(abs),
						"thumb", hasThumbnail(f) ? "Y" : "N", "lmd", date(f.lastModified()), "size", String.valueOf(f.length()) });
		}
		return okItems(items);
	}

	private Reply createFolder(Req r) throws IOException {
		View v = view(r);
		String parent = v.abs(r.get("p"));
		String name = r.str("foldername").trim();
		if (!v.file(parent).isDirectory())
			return tree("ERROR", "Folder not found");
		if (!validName(name))
			return tree("ERROR", "Invalid folder name");
		File f = v.file(join(parent, name));
		if (f.exists())
			return tree("EXISTS", "File / Folder already exists.");
		if (!f.mkdir())
			return tree("FAIL", "Unable to create the folder");
		return ok();
	}

	private Reply rename(Req r) throws IOException {
		View v = view(r);
		String from = v.abs(r.get("oldpath")), to = v.abs(r.get("newpath"));
		File f = v.file(from), t = v.file(to);
		if (from.equals(v.base) || to.equals(v.base) || !f.exists())
			return tree("ERROR", "File / Folder not found");
		if (!validName(name(to)) || !t.getParentFile().isDirectory() || under(to, from))
			return tree("ERROR", "Invalid name");
		if (t.exists() && !from.equalsIgnoreCase(to))
			return tree("Exists", "File / Folder already exists.");
		if (!f.renameTo(t))
			return tree("FAIL", "Unable to rename the file");
		moved(v, from, to);
		return ok();
	}

	private void moved(View v, String from, String to) throws IOException {
		v.meta.moveTree(from, to);
		v.meta.save();
		s.groups.pathMoved(v.owner, from, to);
	}

	private Reply move(Req r) throws IOException {
		View v = view(r);
		String dest = v.abs(r.get("p"));
		if (!v.file(dest).isDirectory())
			return tree("ERROR", "Folder not found");
		List<String[]> items = new ArrayList<String[]>();
		for (String p : r.all("fileFolderPaths")) {
			String from = v.abs(p), to = join(dest, name(from));
			File f = v.file(from);
			String result;
			if (from.equals(v.base) || !f.exists())
				result = "File / Folder not found";
			else if (under(dest, from))
				result = "A folder can not be moved into itself";
			else if (v.file(to).exists())
				result = "File / Folder already exists.";
			else if (!f.renameTo(v.file(to)))
				result = "Unable to move";
			else {
				moved(v, from, to);
				result = "SUCCESS";
			}
			items.add(result.equals("SUCCESS") ? new String[] { "path", p, "result", result }
					: new String[] { "path", p, "result", "FAIL", "desc", result });
		}
		return okItems(items);
	}

	/** Copies a workspace's file or folder into an account (or moves it with src_delete=yes). */
	private Reply saveTo(Req r) throws IOException {
		View src = new View(s.xmlAuth(r.get("src_uid"), r.get("src_pwd")));
		View dst = new View(s.xmlAuth(r.get("dst_uid"), r.get("dst_pwd")));
		String from = src.abs(r.get("src_path")), dir = dst.abs(r.get("dst_path"));
		File f = src.file(from);
		if (from.equals(src.base) || !f.exists())
			return tree("ERROR", "File / Folder not found");
		if (!dst.file(dir).isDirectory())
			return tree("ERROR", "Folder not found");
		String to = join(dir, name(from));
		if (src.owner.equals(dst.owner) && under(to, from))
			return tree("ERROR", "A folder can not be copied into itself");
		long[] size = new long[2];
		if (f.isFile())
			size[0] = f.length();
		else
			walk(f, size);
		if (!fits(dst.owner, size[0]))
			return tree("ERROR", QUOTA_FULL);
		copy(src, from, dst, to);
		dst.meta.save();
		if ("yes".equalsIgnoreCase(r.str("src_delete"))) {
			deleteTree(f);
			Meta m = src.owner.equals(dst.owner) ? dst.meta : src.meta;
			m.removeTree(from);
			m.save();
		}
		return ok("desc", name(from) + " has been copied to " + dst.rel(dir));
	}

	private void copy(View src, String from, View dst, String to) throws IOException {
		File f = src.file(from), t = dst.file(to);
		if (f.isDirectory()) {
			t.mkdirs();
			for (File c : sorted(f))
				copy(src, join(from, c.getName()), dst, join(to, c.getName()));
			return;
		}
		boolean existed = t.isFile();
		String ver = dst.meta.ver(to);
		java.nio.file.Files.copy(f.toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING);
		for (String k : new String[] { "md5", "cap", "ornt" })
			dst.meta.put(to, k, src.meta.get(from, k));
		dst.meta.put(to, "v", existed ? String.valueOf(Integer.parseInt(ver) + 1) : "1");
	}

	private static void deleteTree(File f) {
		File[] fs = f.listFiles();
		if (fs != null)
			for (File c : fs)
				deleteTree(c);
		f.delete();
	}

	private Reply delete(Req r) throws IOException {
		View v = view(r);
		List<String[]> items = new ArrayList<String[]>();
		int done = 0;
		for (String p : r.all("p")) {
			String abs = v.abs(p);
			File f = v.file(abs);
			if (abs.equals(v.base) || !f.exists()) {
				items.add(new String[] { "path", p, "result", "FAIL" });
				continue;
			}
			deleteTree(f);
			v.meta.removeTree(abs);
			s.groups.pathDeleted(v.owner, abs);
			items.add(new String[] { "path", p, "result", "SUCCESS" });
			done++;
		}
		v.meta.save();
		if (done == 0)
			return tree("FAIL", "File / Folder not found");
		return okItems(items);
	}

	private Reply download(Req r) throws IOException {
		try {
			View v = view(r);
			String abs = v.abs(r.get("p"));
			File f = v.file(abs);
			if (!f.isFile())
				throw new Fail(tree("ERROR", "File not found"));
			Reply reply;
			if (r.get("thumbnail_type") != null) {
				byte[] img = scaled(f, 1024, v.meta.get(abs, "ornt"));
				if (img == null)
					throw new Fail(tree("ERROR", "Thumbnail not available"));
				reply = new Reply(200, "image/jpeg", img);
			} else {
				reply = fileReply(f, r.header("Range"));
			}
			return reply.header("RESTORE_STATUS", "SUCCESS");
		} catch (Fail e) {
			throw new Fail(e.reply.header("RESTORE_STATUS", "ERROR"));
		}
	}

	/** The file, or the part a "Range: bytes=N-[M]" names. */
	static Reply fileReply(File f, String range) {
		long size = f.length(), from = 0, to = size - 1;
		boolean partial = false;
		if (range != null && range.trim().startsWith("bytes=")) {
			String[] se = range.trim().substring(6).split("-", 2);
			try {
				from = Long.parseLong(se[0].trim());
				if (se.length > 1 && !se[1].trim().isEmpty())
					to = Math.min(Long.parseLong(se[1].trim()), size - 1);
				partial = from > 0 || to < size - 1;
			} catch (NumberFormatException e) {
				from = 0;
			}
		}
		String type = URLConnection.guessContentTypeFromName(f.getName());
		Reply reply = new Reply(200, type == null ? "application/octet-stream" : type, null);
		reply.header("Accept-Ranges", "bytes");
		if (from >= size && size > 0 || from > size) {
			reply.code = 416;
			reply.body = new byte[0];
			return reply.header("Content-Range", "bytes */" + size);
		}
		reply.file = f;
		reply.off = from;
		reply.len = Math.max(0, to - from + 1);
		if (partial) {
			reply.code = 206;
			reply.header("Content-Range", "bytes " + from + "-" + to + "/" + size);
		}
		return reply;
	}

	private Reply streamToken(Req r) throws IOException {
		View v = view(r);
		String abs = v.abs(r.get("p"));
		if (!v.file(abs).isFile())
			return tree("ERROR", "File not found");
		String token = LocalServer.randomHex(16);
		tokens.put(token, new String[] { v.owner, abs });
		return ok("token", token);
	}

	private Reply dataFile(Req r) {
		String[] t = tokens.get(r.str("token"));
		if (t == null)
			return LocalServer.text(403, "Invalid token");
		File f = new File(root(t[0]), t[1].substring(1));
		if (!f.isFile())
			return LocalServer.text(404, "File not found");
		return fileReply(f, r.header("Range"));
	}

	private Reply thumbnail(Req r) throws IOException {
		View v;
		try {
			v = view(r);
		} catch (Fail e) {
			return LocalServer.text(403, LocalServer.BAD_LOGIN);
		}
		String abs = v.abs(r.get("p"));
		File f = v.file(abs);
		byte[] img = f.isFile() ? scaled(f, "S".equalsIgnoreCase(r.get("thumbnail_type")) ? 480 : 160, v.meta.get(abs, "ornt")) : null;
		if (img == null)
			return LocalServer.text(404, "No thumbnail");
		return new Reply(200, "image/jpeg", img);
	}

	private Reply rotate(Req r) throws IOException {
		View v = view(r);
		String abs = v.abs(r.get("p"));
		File f = v.file(abs);
		BufferedImage img = f.isFile() && isImage(f.getName()) ? ImageIO.read(f) : null;
		int angle;
		try {
			angle = ((Integer.parseInt(r.str("angle").trim()) % 360) + 360) % 360;
		} catch (NumberFormatException e) {
			angle = -1;
		}
		if (img == null || angle % 90 != 0)
			return tree("ERROR", "Unable to rotate the image");
		String ext = ext(f.getName());
		String format = ext.equals("jpeg") ? "jpg" : ext;
		BufferedImage out = transform(img, Math.max(img.getWidth(), img.getHeight()), angle, format.equals("png"));
		if (!ImageIO.write(out, format, f))
			return tree("ERROR", "Unable to rotate the image");
		v.meta.bump(abs);
		v.meta.save();
		// No "ver": the viewer then takes its stored version plus one (the bump above) and only on
		// that path moves its cached thumbnails to the new date.
		return ok("filesize", String.valueOf(f.length()), "lmd", date(f.lastModified()));
	}

	// ---------------------------------------------------------------- uploads

	private Reply uploadFile(Req r) throws IOException {
		View v = view(r);
		byte[] content = r.fileData.get("data");
		String name = r.fileNames.get("data");
		if (content == null)
			return tree("ERROR", "No file was sent");
		String dir = v.abs(r.get("p"));
		boolean camera = "Yes".equalsIgnoreCase(r.header("Camera_upload"));
		String md5 = camera ? r.header("Photo_MD5") : null;
		if (camera && duplicate(v, dir, md5))
			return tree("ERROR", "FILE ALREADY EXISTS");
		return store(v, dir, name, content, null, r.get("ornt"), r.get("capture_time"), md5);
	}

	private boolean duplicate(View v, String dir, String md5) {
		if (md5 == null || md5.isEmpty())
			return false;
		for (File f : sorted(v.file(dir)))
			if (f.isFile() && md5.equals(v.meta.get(join(dir, f.getName()), "md5")))
				return true;
		return false;
	}

	/** Writes an uploaded file (bytes or a finished part file) and answers with the upload result. */
	private Reply store(View v, String dir, String name, byte[] bytes, File part, String ornt, String cap, String md5)
			throws IOException {
		if (!validName(name))
			return tree("ERROR", "Invalid file name");
		String abs = join(dir, name);
		File f = v.file(abs), d = v.file(dir);
		if (d.exists() && !d.isDirectory() || f.isDirectory())
			return tree("ERROR", "A file or folder of that name is in the way");
		long size = bytes != null ? bytes.length : part.length();
		boolean existed = f.isFile();
		if (!fits(v.owner, size - (existed ? f.length() : 0)))
			return okItems(List.<String[]>of(new String[] { "filename", enc(name), "message", "FAIL", "desc", QUOTA_FULL }));
		d.mkdirs();
		if (bytes != null)
			java.nio.file.Files.write(f.toPath(), bytes);
		else
			java.nio.file.Files.move(part.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		f.setLastModified(System.currentTimeMillis());
		if (existed)
			v.meta.bump(abs);
		else
			v.meta.put(abs, "v", "1");
		v.meta.put(abs, "ornt", "0".equals(ornt) ? null : ornt);
		v.meta.put(abs, "cap", cap);
		v.meta.put(abs, "md5", md5);
		v.meta.save();
		return okItems(List.<String[]>of(new String[] { "filename", enc(name), "filesize", String.valueOf(f.length()),
				"lmd", date(f.lastModified()), "message", "SUCCESS" }));
	}

	private File uploadFile(String id, String ext) {
		return new File(s.data, "uploads/" + id.replaceAll("[^0-9a-f]", "") + ext);
	}

	private Properties upload(String id, String auth) throws IOException {
		if (id == null || auth == null)
			return null;
		File f = uploadFile(id, ".properties");
		Properties u = LocalServer.loadProps(f);
		return f.isFile() && auth.equals(u.getProperty("auth")) ? u : null;
	}

	private Reply uploadId(Req r) throws IOException {
		View v = view(r);
		String dir = v.abs(r.get("p"));
		boolean camera = "Yes".equalsIgnoreCase(r.get("Camera_upload"));
		// the camera service sends the name already URL-encoded
		String name = camera ? LocalServer.dec(r.str("file_name")) : r.str("file_name");
		long size;
		try {
			size = Long.parseLong(r.str("file_size").trim());
		} catch (NumberFormatException e) {
			return tree("ERROR", "Invalid file size");
		}
		if (!validName(name))
			return tree("ERROR", "Invalid file name");
		File f = v.file(join(dir, name));
		if (!fits(v.owner, size - (f.isFile() ? f.length() : 0)))
			return tree("ERROR", QUOTA_FULL);
		String md5 = camera ? r.get("Photo_MD5") : null;
		if (camera && duplicate(v, dir, md5))
			return tree("ERROR", "FILE ALREADY EXISTS");
		String id = LocalServer.randomHex(8), auth = LocalServer.randomHex(8);
		Properties u = new Properties();
		u.setProperty("account", v.acc.name);
		u.setProperty("dir", dir);
		u.setProperty("name", name);
		u.setProperty("size", String.valueOf(size));
		u.setProperty("auth", auth);
		u.setProperty("ornt", r.str("ornt"));
		u.setProperty("cap", r.str("capture_time"));
		u.setProperty("md5", md5 == null ? "" : md5);
		LocalServer.saveProps(uploadFile(id, ".properties"), u);
		uploadFile(id, ".part").delete();
		return ok("upload_id", id, "auth", auth);
	}

	/** PUT of an upload's bytes from the Range offset; streamed outside the server lock. */
	Reply put(Req r) throws IOException {
		String id = r.header("upload_id");
		Properties u;
		synchronized (s.lock) {
			u = upload(id, r.header("auth"));
		}
		if (u == null || "y".equals(u.getProperty("done")))
			return tree("ERROR", "Invalid upload id");
		long off = 0;
		String range = r.header("Range");
		if (range != null && range.trim().startsWith("bytes="))
			off = Long.parseLong(range.trim().substring(6).split("-")[0].trim());
		File part = uploadFile(id, ".part");
		part.getParentFile().mkdirs();
		try (RandomAccessFile raf = new RandomAccessFile(part, "rw")) {
			if (off > raf.length())
				return tree("ERROR", "Range starts beyond the uploaded bytes");
			raf.setLength(off);
			raf.seek(off);
			byte[] buf = new byte[65536];
			int n;
			while ((n = r.in.read(buf)) > 0)
				raf.write(buf, 0, n);
		} catch (IOException e) {
			// the bytes that came stay for checkUploadedSize and a resumed PUT
			return tree("ERROR", "Upload interrupted");
		}
		synchronized (s.lock) {
			long size = Long.parseLong(u.getProperty("size"));
			if (part.length() != size)
				return okItems(List.<String[]>of(new String[] { "filename", enc(u.getProperty("name")), "message", "FAIL",
						"desc", "File could not be transferred completely" }));
			Account a = s.account(u.getProperty("account"));
			if (a == null)
				return tree("ERROR", LocalServer.BAD_LOGIN);
			View v = new View(a);
			Reply reply = store(v, u.getProperty("dir"), u.getProperty("name"), null, part, u.getProperty("ornt"),
					u.getProperty("cap"), u.getProperty("md5"));
			if (!part.exists()) {
				u.setProperty("done", "y");
				LocalServer.saveProps(uploadFile(id, ".properties"), u);
			}
			return reply;
		}
	}

	private Reply uploadedSize(Req r) throws IOException {
		Properties u = upload(r.get("upload_id"), r.get("auth"));
		if (u == null)
			return tree("ERROR", "Invalid upload id");
		String size = u.getProperty("size");
		String got = "y".equals(u.getProperty("done")) ? size : String.valueOf(uploadFile(r.get("upload_id"), ".part").length());
		return ok("uploaded_file_size", got, "actual_file_size", size);
	}

	private Reply md5List(Req r) throws IOException {
		View v = view(r);
		String dir = v.abs(r.get("p"));
		List<String[]> items = new ArrayList<String[]>();
		for (File f : sorted(v.file(dir))) {
			if (!f.isFile())
				continue;
			String md5 = v.meta.get(join(dir, f.getName()), "md5");
			if (md5 == null)
				try (InputStream in = new FileInputStream(f)) {
					md5 = LocalServer.hex(LocalServer.md5(LocalServer.readAll(in)));
				}
			items.add(new String[] { "md5", md5, "name", f.getName() });
		}
		return okItems(items);
	}

	private Reply search(Req r) throws IOException {
		View v = view(r);
		String key = r.str("searchkey").trim().toLowerCase();
		if (key.isEmpty())
			return tree("ERROR", "Enter a search key");
		String dir = v.abs(r.get("p"));
		List<String[]> items = new ArrayList<String[]>();
		search(v, dir, key, s.groups.workspacePaths(v.owner), s.groups.linkedPaths(v.owner), items);
		return okItems(items);
	}

	private void search(View v, String dir, String key, Set<String> ws, Set<String> links, List<String[]> items) {
		for (File f : sorted(v.file(dir))) {
			String abs = join(dir, f.getName());
			if (f.getName().toLowerCase().contains(key)) {
				String[] e = entry(v, abs, f, ws, links);
				String folder = v.rel(dir);
				// resname path size lmd restype ver share thumb; path is the folder with a trailing "/"
				items.add(new String[] { "resname", e[1], "path", folder.equals("/") ? "/" : folder + "/", "size", e[5],
						"lmd", e[7], "restype", e[3], "ver", e[9], "share", e[13], "thumb", e[11] });
			}
			if (f.isDirectory())
				search(v, abs, key, ws, links, items);
		}
	}

	// ---------------------------------------------------------------- images

	private static String ext(String name) {
		int i = name.lastIndexOf('.');
		return i < 0 ? "" : name.substring(i + 1).toLowerCase();
	}

	static boolean isImage(String name) {
		String e = ext(name);
		return !e.isEmpty() && ImageIO.getImageReadersBySuffix(e).hasNext();
	}

	/** Images, and videos whose first frame is a JPEG picture (Motion JPEG). */
	static boolean hasThumbnail(File f) {
		try {
			return isImage(f.getName()) || firstFrame(f) != null;
		} catch (IOException e) {
			return false;
		}
	}

	/** The first JPEG picture within the first megabyte of a video file, or null. */
	static BufferedImage firstFrame(File f) throws IOException {
		if (!VIDEO.contains(ext(f.getName())))
			return null;
		byte[] head;
		try (InputStream in = new FileInputStream(f)) {
			head = in.readNBytes(1 << 20);
		}
		for (int i = 0; i + 2 < head.length; i++) {
			if ((head[i] & 0xff) == 0xff && (head[i + 1] & 0xff) == 0xd8 && (head[i + 2] & 0xff) == 0xff) {
				try {
					return ImageIO.read(new ByteArrayInputStream(head, i, head.length - i));
				} catch (IOException e) {
					return null; // those bytes were not a picture (another codec)
				}
			}
		}
		return null;
	}

	private static final Set<String> VIDEO = Set.of("avi", "mov", "mp4", "m4v", "3gp", "mpg", "mpeg", "wmv", "flv");

	/**
	 * The image, or a video's first frame, scaled into a box and turned by its stored orientation,
	 * as JPEG; null if none.
	 */
	static byte[] scaled(File f, int box, String ornt) throws IOException {
		BufferedImage img = isImage(f.getName()) ? ImageIO.read(f) : firstFrame(f);
		if (img == null)
			return null;
		int angle = 0;
		try {
			angle = ornt == null ? 0 : ((Integer.parseInt(ornt.trim()) % 360) + 360) % 360;
		} catch (NumberFormatException e) {
			angle = 0;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(transform(img, box, angle % 90 == 0 ? angle : 0, false), "jpg", out);
		return out.toByteArray();
	}

	/** Scales into box (never up) and turns clockwise by a multiple of 90 degrees. */
	static BufferedImage transform(BufferedImage src, int box, int angle, boolean alpha) {
		double k = Math.min(1.0, (double) box / Math.max(src.getWidth(), src.getHeight()));
		int w = Math.max(1, (int) Math.round(src.getWidth() * k)), h = Math.max(1, (int) Math.round(src.getHeight() * k));
		boolean turn = angle == 90 || angle == 270;
		BufferedImage out = new BufferedImage(turn ? h : w, turn ? w : h, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		if (!alpha) {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, out.getWidth(), out.getHeight());
		}
		AffineTransform t = new AffineTransform();
		t.translate(out.getWidth() / 2.0, out.getHeight() / 2.0);
		t.rotate(Math.toRadians(angle));
		t.translate(-w / 2.0, -h / 2.0);
		t.scale(k, k);
		g.drawImage(src, t, null);
		g.dispose();
		return out;
	}
}
