/*
 * Stand-in servers (see StandInServers): everything the servers know, kept in memory. Users and
 * books are read from the data folder (users.json, books.json, books/<files>/); each book is packed
 * into the book format once, at start. Tokens, download codes, task states, notes and contact-form
 * messages live only as long as the process.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

final class StandInData {

	static final class User {
		String login, password, name, surname, userId, groupId;
		final List<Owned> books = new ArrayList<>();
		final List<String> codes = new ArrayList<>();

		Owned owned(String productCode) {
			for (Owned o : books) if (o.productCode.equals(productCode)) return o;
			return null;
		}
	}

	/** A book a user has bought: its auth code and licence dates. */
	static final class Owned {
		String productCode, authCode, dateTo, availableFrom, category;

		boolean notYetAvailable() {
			return availableFrom != null && LocalDate.parse(availableFrom).isAfter(LocalDate.now());
		}

		boolean expired() {
			return LocalDate.parse(dateTo).isBefore(LocalDate.now());
		}
	}

	static final class Book {
		String productCode, title, description, category;
		String packageId, packageVersion, formatVersion, iconName;
		byte[] bin, icon;
		String hash, md5;

		int sizeMb() {
			return Math.max(1, (int) Math.ceil(bin.length / (1024.0 * 1024.0)));
		}
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Book> books = new LinkedHashMap<>();
	private final Map<String, String> tokens = new LinkedHashMap<>();
	private final Map<String, String> downloadCodes = new LinkedHashMap<>();
	private final Map<String, String> states = new LinkedHashMap<>();
	private final Map<String, Map<Integer, JSONObject>> notes = new LinkedHashMap<>();
	final List<Map<String, String>> messages = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private int nextUserId = 1;
	private int nextStateId = 1;
	private int nextNoteId = 1;
	private long lastStamp;

	StandInData(File dir) throws Exception {
		JSONObject bookData = new JSONObject(read(new File(dir, "books.json")));
		JSONArray bookList = bookData.getJSONArray("books");
		for (int i = 0; i < bookList.length(); i++) {
			JSONObject b = bookList.getJSONObject(i);
			Book book = new Book();
			book.productCode = b.getString("productCode");
			book.title = b.getString("title");
			book.description = b.optString("description", "");
			book.category = b.optString("category", "");
			pack(book, new File(new File(dir, "books"), b.optString("files", book.productCode)));
			books.put(book.productCode, book);
		}
		JSONArray userList = new JSONObject(read(new File(dir, "users.json"))).getJSONArray("users");
		for (int i = 0; i < userList.length(); i++) {
			JSONObject u = userList.getJSONObject(i);
			User user = new User();
			user.login = u.getString("login");
			user.password = u.getString("password");
			user.name = u.optString("name", "");
			user.surname = u.optString("surname", "");
			user.userId = u.getString("userId");
			user.groupId = u.optString("groupId", "1");
			JSONArray owned = u.optJSONArray("books");
			for (int j = 0; owned != null && j < owned.length(); j++) {
				JSONObject o = owned.getJSONObject(j);
				Owned ob = new Owned();
				ob.productCode = o.getString("productCode");
				ob.authCode = o.getString("authCode");
				ob.dateTo = o.optString("dateTo", "3000-01-01");
				ob.availableFrom = o.has("availableFrom") ? o.getString("availableFrom") : null;
				ob.category = o.has("category") ? o.getString("category") : null;
				if (!books.containsKey(ob.productCode)) throw new IOException("Unknown book " + ob.productCode + " for " + user.login);
				if (!ob.authCode.matches("[A-Z0-9]{16}")) throw new IOException("Bad auth code " + ob.authCode);
				user.books.add(ob);
			}
			JSONArray codes = u.optJSONArray("codes");
			for (int j = 0; codes != null && j < codes.length(); j++) user.codes.add(codes.getString(j));
			users.put(user.login, user);
			try {
				nextUserId = Math.max(nextUserId, Integer.parseInt(user.userId) + 1);
			} catch (NumberFormatException e) {
				// a non-numeric id leaves the counter as it is
			}
		}
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Packs the book's plain files. A book that reuses another's files gets its own productCode
	 * (and a packageId derived from it) written into its copy of manifest.xml.
	 */
	private static void pack(Book book, File files) throws Exception {
		Map<String, byte[]> assets = BookPacker.readFolder(files);
		byte[] manifestBytes = assets.get("manifest.xml");
		if (manifestBytes == null) throw new IOException("No manifest.xml in " + files);
		String manifest = new String(manifestBytes, StandardCharsets.UTF_8);
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(manifest))).getDocumentElement();
		if (!book.productCode.equals(root.getAttribute("productCode"))) {
			manifest = setAttribute(manifest, "productCode", book.productCode);
			manifest = setAttribute(manifest, "packageId", root.getAttribute("packageId") + "." + book.productCode.toLowerCase());
			assets.put("manifest.xml", manifest.getBytes(StandardCharsets.UTF_8));
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(manifest))).getDocumentElement();
		}
		book.packageId = root.getAttribute("packageId");
		book.packageVersion = root.getAttribute("packageVersion");
		book.formatVersion = root.getAttribute("formatVersion");
		book.iconName = root.getAttribute("icon").replace('/', '_');
		if (!book.packageVersion.matches("\\d+\\.\\d+\\.\\d+")) throw new IOException("Bad packageVersion in " + files);
		book.icon = assets.get(book.iconName);
		if (book.icon == null) throw new IOException("No icon " + book.iconName + " in " + files);
		book.bin = BookPacker.pack(assets);
		book.hash = BookPacker.bookHash(book.bin);
		book.md5 = BookPacker.md5(book.bin);
	}

	private static String setAttribute(String xml, String name, String value) {
		Matcher m = Pattern.compile("(\\b" + name + "\\s*=\\s*\")[^\"]*(\")").matcher(xml);
		if (!m.find()) throw new IllegalArgumentException("No " + name + " in manifest");
		return m.replaceFirst(Matcher.quoteReplacement(m.group(1) + value + m.group(2)));
	}

	// ---- users and tokens

	synchronized User user(String login) {
		return login == null ? null : users.get(login);
	}

	synchronized User userById(String userId) {
		for (User u : users.values()) if (u.userId.equals(userId)) return u;
		return null;
	}

	synchronized User checkPassword(String login, String password) {
		User u = user(login);
		return u != null && u.password.equals(password) ? u : null;
	}

	/** Adds a user; null when the login is taken. */
	synchronized User register(String login, String password, String name, String surname) {
		if (users.containsKey(login)) return null;
		User u = new User();
		u.login = login;
		u.password = password;
		u.name = name == null ? "" : name;
		u.surname = surname == null ? "" : surname;
		u.userId = String.valueOf(nextUserId++);
		u.groupId = "1";
		users.put(login, u);
		return u;
	}

	synchronized String issueToken(User u) {
		String token = hex(16);
		tokens.put(token, u.userId);
		return token;
	}

	/** The user that the token was issued to, when it matches userId. */
	synchronized User checkToken(String userId, String token) {
		if (userId == null || token == null || !userId.equals(tokens.get(token))) return null;
		return userById(userId);
	}

	synchronized String issueDownloadCode(String productCode) {
		String code = hex(12);
		downloadCodes.put(code, productCode);
		return code;
	}

	synchronized Book bookForDownloadCode(String code) {
		String productCode = downloadCodes.get(code);
		return productCode == null ? null : books.get(productCode);
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x & 0xff));
		return s.toString();
	}

	// ---- task states

	synchronized int saveState(String userId, String productCode, String state) {
		states.put(userId + "\n" + productCode, state);
		return nextStateId++;
	}

	/** The saved book_state, or null. */
	synchronized String readState(String userId, String productCode) {
		return states.get(userId + "\n" + productCode);
	}

	// ---- notes

	/** A time stamp (ms) later than every one handed out before. */
	private long stamp() {
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return lastStamp;
	}

	/**
	 * Merges a client's notes into the user's notes for the product: a note without an id (or with
	 * 0) gets a new integer id, one with a known id replaces the stored one; each gets a new
	 * note_timestamp. Returns [changed notes, notes newer than since, the reply's notes_timestamp].
	 */
	synchronized Object[] syncNotes(User u, String productCode, long since, JSONArray incoming) throws JSONException {
		Map<Integer, JSONObject> stored = notes.computeIfAbsent(u.userId + "\n" + productCode, k -> new LinkedHashMap<>());
		List<JSONObject> checked = new ArrayList<>();
		for (int i = 0; i < incoming.length(); i++) {
			JSONObject n = incoming.getJSONObject(i);
			if (!n.has("page_id")) throw new JSONException("Notatka bez page_id.");
			checked.add(n);
		}
		JSONArray changed = new JSONArray();
		for (JSONObject n : checked) {
			int id = n.optInt("id", 0);
			if (id <= 0 || (!stored.containsKey(id) && id < nextNoteId)) id = nextNoteId++;
			nextNoteId = Math.max(nextNoteId, id + 1);
			JSONObject note = new JSONObject()
					.put("id", id)
					.put("group_id", n.has("group_id") ? n.getString("group_id") : u.groupId)
					.put("user_id", u.userId)
					.put("page_id", n.getString("page_id"))
					.put("position_x", n.optDouble("position_x", 0))
					.put("position_y", n.optDouble("position_y", 0))
					.put("note_timestamp", stamp())
					.put("deleted", n.optBoolean("deleted", false))
					.put("user_name", u.name)
					.put("user_surname", u.surname);
			if (n.has("task_id")) note.put("task_id", n.getString("task_id"));
			if (n.has("note")) note.put("note", n.getString("note"));
			stored.put(id, note);
			changed.put(note);
		}
		JSONArray newer = new JSONArray();
		for (JSONObject note : stored.values()) {
			if (note.getLong("note_timestamp") > since) newer.put(note);
		}
		return new Object[] {changed, newer, stamp()};
	}
}
