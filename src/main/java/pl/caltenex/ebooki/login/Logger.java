/*
 * Single-method sink for login messages, implemented here by a file logger and a no-op logger.
 */
package pl.caltenex.ebooki.login;

interface Logger {
	public void log(String message);
}
