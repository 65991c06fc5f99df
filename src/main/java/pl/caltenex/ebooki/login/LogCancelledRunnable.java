/*
 * Task that, when run, writes a fixed login-cancelled entry through LoginLog.
 */
package pl.caltenex.ebooki.login;

final class LogCancelledRunnable implements Runnable {

	final NewLoginActivity	activity;

	LogCancelledRunnable(NewLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		LoginLog.log("Login cancelled");
	}

}
