/*
 * Logger that discards every message; LoginLog uses it until file logging is enabled.
 */
package pl.caltenex.ebooki.login;

final class NoOpLogger implements Logger {

	NoOpLogger() {
	}

	@Override
	public final void log(String message) {
	}

}
