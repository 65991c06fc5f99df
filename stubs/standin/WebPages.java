/*
 * Stand-in for the portal's web pages shown in the app's WebViews: the registration page (setting
 * registrationurl; its form POST adds a user, as multibookUserRegister does) and the contact form
 * (setting contactformurl; its POST keeps the message in memory and thanks).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

final class WebPages {
	private WebPages() {
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html lang=\"pl\"><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<title>" + Http.escape(title) + "</title></head>\n<body>\n<h1>" + Http.escape(title) + "</h1>\n"
				+ body + "\n</body></html>\n";
	}

	private static String field(String label, String name, String type, String value) {
		return "<p><label>" + Http.escape(label) + "<br><input type=\"" + type + "\" name=\"" + name
				+ "\" value=\"" + Http.escape(value) + "\"></label></p>\n";
	}

	static final class Registration implements HttpHandler {
		private final StandInData data;

		Registration(StandInData data) {
			this.data = data;
		}

		private static String form(Map<String, String> f, String error) {
			return (error == null ? "" : "<p class=\"error\">" + Http.escape(error) + "</p>\n")
					+ "<form method=\"post\" action=\"\">\n"
					+ field("E-mail (login)", "login", "email", f.getOrDefault("login", ""))
					+ field("Hasło", "password", "password", "")
					+ field("Imię", "name", "text", f.getOrDefault("name", ""))
					+ field("Nazwisko", "surname", "text", f.getOrDefault("surname", ""))
					+ "<p><button type=\"submit\">Załóż konto</button></p>\n</form>";
		}

		@Override
		public void handle(HttpExchange ex) throws IOException {
			if ("POST".equals(ex.getRequestMethod())) {
				Map<String, String> f = Http.form(Http.body(ex));
				String login = f.getOrDefault("login", "").trim();
				String password = f.getOrDefault("password", "");
				if (login.isEmpty() || password.isEmpty()) {
					Http.html(ex, 400, page("Rejestracja", form(f, "Podaj login i hasło.")));
				} else if (data.register(login, password, f.get("name"), f.get("surname")) == null) {
					Http.html(ex, 409, page("Rejestracja", form(f, "Konto o podanym loginie już istnieje.")));
				} else {
					Http.html(ex, 200, page("Rejestracja", "<p id=\"done\">Konto zostało utworzone. Możesz się zalogować jako "
							+ Http.escape(login) + ".</p>"));
				}
			} else {
				Http.html(ex, 200, page("Rejestracja", form(Map.of(), null)));
			}
		}
	}

	static final class ContactForm implements HttpHandler {
		private final StandInData data;

		ContactForm(StandInData data) {
			this.data = data;
		}

		private static String form(Map<String, String> f, String error) {
			return (error == null ? "" : "<p class=\"error\">" + Http.escape(error) + "</p>\n")
					+ "<form method=\"post\" action=\"\">\n"
					+ field("Twój e-mail", "email", "email", f.getOrDefault("email", ""))
					+ field("Temat", "subject", "text", f.getOrDefault("subject", ""))
					+ "<p><label>Wiadomość<br><textarea name=\"message\" rows=\"6\" cols=\"40\">"
					+ Http.escape(f.getOrDefault("message", "")) + "</textarea></label></p>\n"
					+ "<p><button type=\"submit\">Wyślij</button></p>\n</form>";
		}

		@Override
		public void handle(HttpExchange ex) throws IOException {
			if ("POST".equals(ex.getRequestMethod())) {
				Map<String, String> f = Http.form(Http.body(ex));
				if (f.getOrDefault("message", "").trim().isEmpty()) {
					Http.html(ex, 400, page("Kontakt", form(f, "Wpisz treść wiadomości.")));
					return;
				}
				synchronized (data) {
					data.messages.add(f);
				}
				Http.html(ex, 200, page("Kontakt", "<p id=\"done\">Dziękujemy za wiadomość. Odpowiemy najszybciej, jak to możliwe.</p>"));
			} else {
				Http.html(ex, 200, page("Kontakt", form(Map.of(), null)));
			}
		}
	}
}
