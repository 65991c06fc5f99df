/*
 * Task that writes its message through LoginLog with its timestamp in front, so timestamp 42 and
 * message "ok" give "42 ok".
 */
package pl.caltenex.ebooki.login;

final class LogMessageRunnable implements Runnable {

	final NewLoginActivity	activity;
	final long				timestamp;
	final String			message;

	LogMessageRunnable(NewLoginActivity activity, long timestamp, String message) {
		this.activity = activity;
		this.timestamp = timestamp;
		this.message = message;
	}

	@Override
	public final void run() {
		LoginLog.log(Long.toString(timestamp) + " " + message);
	}

}
