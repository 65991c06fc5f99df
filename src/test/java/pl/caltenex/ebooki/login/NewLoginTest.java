/*
 * Drives the new login screen reached through the launcher, splash and terms (Run.loginScreen),
 * fills its fields, and checks the dialog shown, the shelf opened or the log file written. enter
 * only types and presses; shelf then waits for the started activity and builds it, and Run.logOut
 * returns the login screen that the shelf opens. A successful online log-in lets a later launch
 * log in by itself and lets an offline attempt check the password without the server.
 */
package pl.caltenex.ebooki.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pl.caltenex.ebooki.ProductionBookShelfActivity;
import pl.caltenex.ebooki.splash.R;
import standin.StandIn;
import standin.Wait;

/** From the login screen: A3 log in online, A4 offline, A5 web registration, A10 log out, A11 the login file log. */
@RunWith(RobolectricTestRunner.class)
public class NewLoginTest {
	static {
		// Runs once when the class loads, so the servers answer before the first log-in.
		StandIn.ensureStarted();
	}

	/**
	 * Does not wait: callers follow with Run.dialog or shelf, because the answer may come later.
	 */
	static void enter(NewLoginActivity login, String user, String password) {
		Run.type(login, R.id.login_text, user);
		Run.type(login, R.id.password_text, password);
		login.findViewById(R.id.login).performClick();
	}

	static ProductionBookShelfActivity shelf(NewLoginActivity login) {
		Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		return Run.next(login, ProductionBookShelfActivity.class);
	}

	@Test
	public void loginOpensTheShelfWithTheUsersBooksAndLogsInAgainByItself() {
		NewLoginActivity login = Run.loginScreen();
		enter(login, "anna@mail.example", "anna1234");
		// Run.shelfTitles sorts the titles, so this order is alphabetical, not the grid's.
		assertEquals("[Przykładowa książka, Przykładowa książka (wkrótce), Przykładowa książka (wygasła), Przykładowy EPUB]",
				Run.shelfTitles(shelf(login)));
		// The shelf call passes only if the new login screen starts the shelf with no input.
		shelf(Run.loginScreen());
	}

	@Test
	public void shortFieldsAndAWrongPasswordShowTheirMessages() {
		NewLoginActivity login = Run.loginScreen();
		// With both fields empty, the password message is the one shown.
		enter(login, "", "");
		Run.dialog("Niepoprawne hasło.");
		// A login without "@" and a domain gets the login message.
		enter(login, "anna", "anna1234");
		Run.dialog("Niepoprawny login.");
		// A well-formed login with a wrong password gets the server's refusal.
		enter(login, "anna@mail.example", "zlehaslo");
		Run.dialog("Niepoprawny login lub hasło.");
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void offlineLoginChecksTheUsersOfTheLastOnlineLogin() {
		NewLoginActivity login = Run.loginScreen();
		enter(login, "anna@mail.example", "anna1234");
		login = Run.logOut(shelf(login));
		Run.offline();
		// Offline, anna's password is checked against her earlier online log-in, so a wrong one is
		// refused.
		enter(login, "anna@mail.example", "zlehaslo");
		Run.dialog("Niepoprawne hasło.");
		// jan has not logged in online in this test, so offline he is asked to connect instead.
		enter(login, "jan@mail.example", "jan12345");
		Run.dialog(login.getString(R.string.enable_connection_message));
		enter(login, "anna@mail.example", "anna1234");
		assertEquals("[Przykładowa książka, Przykładowa książka (wkrótce), Przykładowa książka (wygasła), Przykładowy EPUB]",
				Run.shelfTitles(shelf(login)));
	}

	@Test
	public void registerOpensTheRegistrationPage() {
		NewLoginActivity login = Run.loginScreen();
		login.getActionBar().getCustomView().findViewById(R.id.register).performClick();
		WebRegisterActivity page = Run.next(login, WebRegisterActivity.class);
		WebView web = (WebView) page.findViewById(R.id.web_view);
		assertEquals(StandIn.url("registrationurl"), web.getUrl());
		assertEquals(View.VISIBLE, page.findViewById(R.id.wait).getVisibility());
		// The wait indicator stays until the page reports it has finished; the test calls
		// onPageFinished itself.
		shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
		assertEquals(View.GONE, page.findViewById(R.id.wait).getVisibility());
		page.findViewById(R.id.back_arrow).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void logOutLeavesALoginScreenThatDoesNotLogInByItself() {
		NewLoginActivity login = Run.loginScreen();
		enter(login, "anna@mail.example", "anna1234");
		login = Run.logOut(shelf(login));
		// Log-out clears the password field.
		assertEquals("", ((EditText) login.findViewById(R.id.password_text)).getText().toString());
		login = Run.loginScreen();
		// With no spinner and no started screen, the next launch does not try the stored log-in.
		assertEquals(View.GONE, login.findViewById(R.id.wait).getVisibility());
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void anExistingLogFileGetsTheLoginLines() throws Exception {
		File log = new File(Environment.getExternalStorageDirectory(), "mbook_login.log");
		// The file is created before the screen opens, and the toast confirms the screen found it.
		log.createNewFile();
		NewLoginActivity login = Run.loginScreen();
		assertEquals("log file found", ShadowToast.getTextOfLatestToast());
		enter(login, "anna@mail.example", "zlehaslo");
		Run.dialog("Niepoprawny login lub hasło.");
		String lines = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		// Each line starts with a 19-character stamp: the first is matched as four digits, colons
		// and two-digit pairs, the second loosely as 4 digits plus 15 characters; the 401 line
		// carries the server's message.
		assertTrue(lines, lines.matches("\\d{4}:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d: Login attempt, user: anna@mail.example\n"
				+ "\\d{4}.{15}: 401 Niepoprawny login lub hasło.\n"));
	}

	@Test
	public void anAccountWithCodesHasItsCodesCheckedUnderItsOwnLogin() {
		NewLoginActivity login = Run.loginScreen();
		enter(login, "ola@mail.example", "ola12345");
		Run.dialog("Nieprawidłowy kod aktywacyjny.");
		// Even with the code refused, the stored client login is ola's.
		assertEquals("ola@mail.example", ProductionBookShelfActivity.getClientLogin(login));
	}
}
