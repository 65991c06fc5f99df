/*
 * Stand-in for the book service (setting bookserviceurl): JSON-RPC on /api/maccess/, the token
 * form on /api/mbook, book files on /api/download/{bookDownloadCode} and covers on
 * /api/thumbnail/{productCode}. Field names follow api/BooksRequest, api/BookRegisterRequest,
 * api/ResendEmailRequest and the protocol notes (getUserBooks, getBooksVersions, register, remind).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BookService implements HttpHandler {
	/** Where each character of the 44-char device key comes from (ProductionBookShelfActivity.buildDeviceKey). */
	private static final String DEVICE_KEY =
			"U0 B15 U1 U2 U3 B14 B13 B12 P5 P4 A0 A1 U4 B11 U5 U6 U7 B10 B9 B8 P3 P2 A2 A3 "
			+ "U8 B7 U9 U10 U11 B6 B5 B4 P1 P0 A4 A5 U12 B3 U13 U14 U15 B2 B1 B0";

	private final StandInData data;
	private final String baseUrl;

	BookService(StandInData data, String baseUrl) {
		this.data = data;
		this.baseUrl = baseUrl;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/api/download/")) {
				StandInData.Book book = data.bookForDownloadCode(path.substring("/api/download/".length()));
				if (book == null) Http.text(ex, 404, "Nie ma takiego pliku.");
				else Http.ranged(ex, "application/octet-stream", book.bin);
			} else if (path.startsWith("/api/thumbnail/")) {
				StandInData.Book book = data.books.get(path.substring("/api/thumbnail/".length()));
				if (book == null) Http.text(ex, 404, "Nie ma takiej okładki.");
				else Http.send(ex, 200, book.iconName.endsWith(".png") ? "image/png" : "image/jpeg", book.icon);
			} else if (path.equals("/api/maccess") || path.equals("/api/maccess/")) {
				Http.rpc(ex, call -> maccess(call.optString("method"), call.optJSONObject("params")));
			} else if (!"POST".equals(ex.getRequestMethod())) {
				Http.text(ex, 405, "POST only");
			} else if (path.equals("/api/mbook") || path.equals("/api/mbook/")) {
				JSONObject call = new JSONObject(Http.body(ex));
				Http.json(ex, mbook(call));
			} else {
				Http.text(ex, 404, "Nie ma takiej usługi.");
			}
		} catch (JSONException e) {
			Http.json(ex, Http.error("Niepoprawne zapytanie: " + e.getMessage(), -32700));
		}
	}

	private JSONObject maccess(String method, JSONObject params) throws JSONException {
		if (params == null) params = new JSONObject();
		switch (method) {
			case "getBooks":
				return refuseCode();
			case "registerBook": {
				JSONObject all = params.getJSONObject("allParams");
				String login = all.optString("login", null);
				StandInData.User user = "null".equals(login) ? null : data.user(login);
				if (login != null && !"null".equals(login) && user == null) return Http.error("Nie ma konta o podanym loginie.", 404);
				return registerBook(user, all.optString("code", ""));
			}
			case "getBooksVersions":
				return versions(null, params.getJSONArray("books"));
			case "multibookUserRegister": {
				String login = params.optString("login", "").trim();
				String password = params.optString("password", "");
				if (login.isEmpty() || password.isEmpty()) return Http.error("Podaj login i hasło.", 400);
				if (data.register(login, password, params.optString("name", null), params.optString("surname", null)) == null) {
					return Http.error("Konto o podanym loginie już istnieje.", 409);
				}
				return Http.result(new JSONObject().put("message", "Konto zostało utworzone."));
			}
			case "multibookUserRemindPassword":
			case "multibookUserResendEmail":
				return data.user(params.optString("login", null)) != null ? Http.result(Boolean.TRUE)
						: Http.error("Nie ma konta o podanym loginie.", 404);
			default:
				return Http.error("Nieznana metoda: " + method, -32601);
		}
	}

	private JSONObject mbook(JSONObject call) throws JSONException {
		StandInData.User user = data.checkToken(call.optString("user_id", null), call.optString("token", null));
		if (user == null) return Http.error("Sesja wygasła. Zaloguj się ponownie.", 401);
		JSONObject params = call.optJSONObject("params");
		if (params == null) params = new JSONObject();
		String method = call.optString("method");
		switch (method) {
			case "getBooks":
				return refuseCode();
			case "getUserBooks": {
				JSONArray list = new JSONArray();
				for (StandInData.Owned o : user.books) {
					StandInData.Book b = data.books.get(o.productCode);
					list.put(new JSONObject()
							.put("productCode", b.productCode)
							.put("title", b.title)
							.put("imgSrc", baseUrl + "/api/thumbnail/" + b.productCode)
							.put("description", b.description)
							.put("category", o.category != null ? o.category : b.category)
							.put("authCode", o.authCode));
				}
				return Http.result(new JSONObject().put("books", list));
			}
			case "registerBook":
				return registerBook(user, params.optString("code", ""));
			case "getBooksVersions":
				return versions(user, params.getJSONArray("books"));
			default:
				return Http.error("Nieznana metoda: " + method, -32601);
		}
	}

	/** Activation codes are a purchase check: the stand-in knows none. */
	private static JSONObject refuseCode() {
		return Http.error("Nieprawidłowy kod aktywacyjny.", 8);
	}

	/**
	 * Reads the product and auth code back out of the device key and answers only for a book that
	 * the user (or, without a user, any user) owns under that auth code.
	 */
	private JSONObject registerBook(StandInData.User user, String key) throws JSONException {
		String[] parts = DEVICE_KEY.split(" ");
		if (key.length() != parts.length) return Http.error("Nieprawidłowy kod książki.", 9);
		char[] product = new char[6];
		char[] auth = new char[16];
		for (int i = 0; i < parts.length; i++) {
			int n = Integer.parseInt(parts[i].substring(1));
			if (parts[i].charAt(0) == 'P') product[n] = key.charAt(i);
			else if (parts[i].charAt(0) == 'B') auth[n] = key.charAt(i);
		}
		String productCode = new String(product);
		String authCode = new String(auth);
		StandInData.Owned owned = null;
		synchronized (data) {
			for (StandInData.User u : data.users.values()) {
				if (user != null && u != user) continue;
				StandInData.Owned o = u.owned(productCode);
				if (o != null && o.authCode.equals(authCode)) owned = o;
			}
		}
		StandInData.Book book = data.books.get(productCode);
		if (owned == null || book == null) return Http.error("Nieprawidłowy kod książki.", 9);
		if (owned.notYetAvailable()) return Http.result(new JSONObject().put("availableFrom", owned.availableFrom));
		return Http.result(new JSONObject()
				.put("bookDownloadCode", data.issueDownloadCode(productCode))
				.put("productCode", productCode)
				.put("dateTo", owned.dateTo)
				.put("bookContentSize", book.sizeMb())
				.put("bookContentVersion", book.packageVersion)
				.put("checksum", book.hash));
	}

	/** Current versions of the asked books; with a user, of that user's books only. */
	private JSONObject versions(StandInData.User user, JSONArray asked) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < asked.length(); i++) {
			String code = asked.getJSONObject(i).getString("productCode");
			StandInData.Book b = data.books.get(code);
			if (b == null || (user != null && user.owned(code) == null)) continue;
			list.put(new JSONObject().put("productCode", code).put("bookContentVersion", b.packageVersion));
		}
		return Http.result(new JSONObject().put("books", list));
	}
}
