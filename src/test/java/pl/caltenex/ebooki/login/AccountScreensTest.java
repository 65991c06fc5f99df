/*
 * Opens each account screen directly by an explicit intent and drives it through its buttons,
 * checking the dialog it shows and the screen it starts next. open builds and resumes a screen,
 * and click presses a view by id. after waits until the screen has started another activity, then
 * Run.next builds that one. logIn and answersForAKnownLoginOnly chain these for the log-in form
 * and the login-only forms. One test sets the enableremindpassword system property, which is
 * cleared after each test, and Run.offline switches the network off for the rest of a test.
 */
package pl.caltenex.ebooki.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.caltenex.ebooki.ProductionBookShelfActivity;
import pl.caltenex.ebooki.api.ResendEmailRequest;
import pl.caltenex.ebooki.splash.R;
import standin.StandIn;
import standin.Wait;

/**
 * The screens nothing in the app starts, started as the host starts them (by intent): A6 the older
 * log-in with remember-me, A7 register, A8 remind password, A9 resend the activation e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	static {
		// Runs once when the class loads, before any test in it, so the servers are up when the
		// screens call them.
		StandIn.ensureStarted();
	}

	/**
	 * Clears the property after every test, so a test that does not set it sees it unset even when
	 * it runs after the one that does.
	 */
	@After
	public void settingsBack() {
		System.clearProperty("enableremindpassword");
	}

	static <T extends Activity> T open(Class<T> cls) {
		// setup() takes the activity through create, start and resume, so its views are ready to
		// be clicked.
		return Robolectric.buildActivity(cls, new Intent(Run.app(), cls)).setup().get();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static <T extends Activity> T after(Activity a, Class<T> cls) {
		// A screen may start the next one only after a server answer, so this polls until a start
		// is pending instead of reading it at once; Run.next then checks its class.
		Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		return Run.next(a, cls);
	}

	@Test
	public void olderLoginRemembersTheUserAndItsOtherButtonsOpenRegisterAndRemind() {
		// Set for this test only; settingsBack clears it afterwards.
		System.setProperty("enableremindpassword", "true");
		LoginActivity login = open(LoginActivity.class);
		assertEquals(login.getString(R.string.login_register_caps), ((TextView) login.findViewById(R.id.orangeButton)).getText());
		click(login, R.id.orangeButton);
		Run.next(login, RegisterActivity.class);
		ViewGroup fields = (ViewGroup) login.findViewById(R.id.container);
		// The remind-password link is the text view inside the container's last child, and
		// clicking it must start the remind screen.
		fields.getChildAt(fields.getChildCount() - 1).findViewById(R.id.textView).performClick();
		Run.next(login, RemindPasswordActivity.class);

		// With remember-me ticked, a log-in stores the login and the password, so a freshly opened
		// screen shows both with the box ticked.
		login.rememberMeBox.setChecked(true);
		logIn(login, "jan@mail.example", "jan12345");
		LoginActivity again = open(LoginActivity.class);
		assertEquals("jan@mail.example", again.loginField.getText().toString());
		assertEquals("jan12345", again.passwordField.getText().toString());
		assertTrue(again.rememberMeBox.isChecked());

		// Unticked, the stored user and password are forgotten. Offline, the users of the earlier
		// log-ins log in, each to its own shelf.
		again.rememberMeBox.setChecked(false);
		logIn(again, "anna@mail.example", "anna1234");
		// Unticking drops the "psaved" entry from the default preferences.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(Run.app()).contains("psaved"));
		Run.offline();
		logIn(open(LoginActivity.class), "jan@mail.example", "jan12345");
		assertEquals("jan@mail.example", ProductionBookShelfActivity.getClientLogin(Run.app()));
	}

	static void logIn(LoginActivity login, String user, String password) {
		login.loginField.setText(user);
		login.passwordField.setText(password);
		click(login, R.id.blueButton);
		// Returns only once a screen has been started, and Run.next fails unless that screen is
		// the shelf.
		after(login, ProductionBookShelfActivity.class);
	}

	@Test
	public void registerCreatesAnAccountThatLogsIn() {
		RegisterActivity register = open(RegisterActivity.class);
		register.loginField.setText("ewa@mail.example");
		register.passwordField.setText("ewa12345");
		// The repeated password differs (ewa54321 against ewa12345), so the first press must show
		// the mismatch dialog.
		register.repeatPasswordField.setText("ewa54321");
		register.nameField.setText("Ewa");
		register.surnameField.setText("Zielińska");
		click(register, R.id.blueButton);
		Run.dialog("Hasła nie są zgodne.");
		register.repeatPasswordField.setText("ewa12345");
		click(register, R.id.blueButton);
		((AlertDialog) Run.dialog("Konto zostało utworzone.")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pressing OK on the success dialog starts the older log-in screen, where the new account
		// logs in straight away.
		logIn(after(register, LoginActivity.class), "ewa@mail.example", "ewa12345");

		register = open(RegisterActivity.class);
		register.loginField.setText("anna@mail.example");
		register.passwordField.setText("anna1234");
		register.repeatPasswordField.setText("anna1234");
		register.nameField.setText("Anna");
		register.surnameField.setText("Nowak");
		click(register, R.id.blueButton);
		// anna already exists, so registering her again brings the duplicate-login message.
		Run.dialog("Konto o podanym loginie już istnieje.");
	}

	/** An unknown login gets the server's message; a known one goes back to the older log-in. */
	static void answersForAKnownLoginOnly(Activity screen, EditText login) {
		login.setText("nikt@mail.example");
		click(screen, R.id.blueButton);
		Run.dialog("Nie ma konta o podanym loginie.");
		login.setText("anna@mail.example");
		click(screen, R.id.blueButton);
		after(screen, LoginActivity.class);
	}

	@Test
	public void remindPasswordAnswersForAKnownLoginOnly() {
		RemindPasswordActivity remind = open(RemindPasswordActivity.class);
		answersForAKnownLoginOnly(remind, remind.loginField);
	}

	@Test
	public void resendEmailAnswersForAKnownLoginOnlyAndNeedsTheNetwork() {
		ResendEmailActivity resend = open(ResendEmailActivity.class);
		answersForAKnownLoginOnly(resend, resend.loginField);
		// Hands the request's callback a "false" answer directly, with no server round trip, to
		// reach the wrong-response dialog.
		new ResendEmailRequest(resend, resend, "anna@mail.example").onResult("false", null);
		Run.dialog(resend.getString(R.string.wrong_server_response));

		resend = open(ResendEmailActivity.class);
		// On this screen the orange button carries the log-in caption, not the register one.
		assertEquals(resend.getString(R.string.login_login_caps), ((TextView) resend.findViewById(R.id.orangeButton)).getText());
		Run.offline();
		resend.loginField.setText("anna@mail.example");
		// Offline, the press ends at the connection message.
		click(resend, R.id.blueButton);
		Run.dialog(resend.getString(R.string.enable_connection_message));
	}
}
