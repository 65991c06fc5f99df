/*
 * Stand-in for the older shelf's download server (setting remotebooksurl), over HTTPS with basic
 * credentials (a listed user and that user's password): /vm/library/remote_books.bin is packed per
 * request from remote_books.xml plus one cover per book (download/HttpsDownloader fetches it,
 * AppUtils.unpackRemoteBookShelfFile unpacks it, RemoteBook reads each remote_book); each listed
 * book is /vm/library/books/{productCode}.bin with the same credentials, its checksum the
 * uppercase-hex MD5 of its bytes (what HttpsDownloader computes).
 */
package standin;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class LegacyShelf implements HttpHandler {
	static final String PREFIX = "/vm/library/";

	private final StandInData data;
	private final String baseUrl;

	LegacyShelf(StandInData data, String baseUrl) {
		this.data = data;
		this.baseUrl = baseUrl;
	}

	BasicAuthenticator authenticator() {
		return new BasicAuthenticator("standin") {
			@Override
			public boolean checkCredentials(String user, String password) {
				return data.checkPassword(user, password) != null;
			}
		};
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		StandInData.User user = data.user(ex.getPrincipal().getUsername());
		String path = ex.getRequestURI().getPath();
		if (path.equals(PREFIX + "remote_books.bin")) {
			Http.send(ex, 200, "application/octet-stream", remoteBooks(user));
		} else if (path.startsWith(PREFIX + "books/") && path.endsWith(".bin")) {
			String code = path.substring((PREFIX + "books/").length(), path.length() - 4);
			StandInData.Owned owned = user.owned(code);
			if (owned == null || owned.expired() || owned.notYetAvailable()) Http.text(ex, 403, "Brak dostępu do tej książki.");
			else Http.ranged(ex, "application/octet-stream", data.books.get(code).bin);
		} else {
			Http.text(ex, 404, "Nie ma takiego pliku.");
		}
	}

	/** The list of the user's books that can be read today, with their covers. */
	private byte[] remoteBooks(StandInData.User user) throws IOException {
		Map<String, byte[]> entries = new LinkedHashMap<>();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<remote_books>\n");
		for (StandInData.Owned o : user.books) {
			if (o.expired() || o.notYetAvailable()) continue;
			StandInData.Book b = data.books.get(o.productCode);
			String thumb = "thumb_" + b.productCode + b.iconName.substring(Math.max(0, b.iconName.lastIndexOf('.')));
			xml.append("  <remote_book url=\"").append(Http.escape(baseUrl + PREFIX + "books/" + b.productCode + ".bin"))
					.append("\" id=\"").append(Http.escape(b.packageId))
					.append("\" thumbnailUrl=\"").append(Http.escape(thumb))
					.append("\" title=\"").append(Http.escape(b.title))
					.append("\" version=\"").append(Http.escape(b.packageVersion))
					.append("\" checksum=\"").append(b.md5)
					.append("\" formatVersion=\"").append(Http.escape(b.formatVersion))
					.append("\" description=\"").append(Http.escape(b.description)).append("\"/>\n");
			entries.put(thumb, b.icon);
		}
		xml.append("</remote_books>\n");
		Map<String, byte[]> all = new LinkedHashMap<>();
		all.put("remote_books.xml", xml.toString().getBytes(StandardCharsets.UTF_8));
		all.putAll(entries);
		return BookPacker.pack(all);
	}
}
