/*
 * Test support: starts the stand-in servers (stubs/standin) once per JVM and points the app's
 * settings at them through system properties, which SplashActivity.getSetting reads first.
 */
package standin;

import java.io.File;
import java.util.Map;

public final class StandIn {
	/** Set once the servers run; a property, because Robolectric loads this class anew per sandbox. */
	public static final String STARTED = "standin.started";

	private StandIn() {
	}

	/**
	 * Starts the servers on free ports (first call in the JVM only) and sets bookserviceurl,
	 * authserviceurl, stateserviceurl, notesserviceurl, registrationurl, contactformurl and
	 * remotebooksurl. Call it before any app class reads a setting (WebServiceRequest keeps its
	 * address from class loading on).
	 */
	public static void ensureStarted() {
		synchronized (System.getProperties()) {
			if (System.getProperty(STARTED) != null) return;
			File dataDir = new File(System.getProperty("standin.data", "stubs/data"));
			try {
				StandInServers servers = StandInServers.start(dataDir, 0, 0, 0);
				for (Map.Entry<String, String> e : servers.settings().entrySet()) {
					System.setProperty(e.getKey(), e.getValue());
				}
			} catch (Exception e) {
				throw new IllegalStateException("Stand-in servers did not start from " + dataDir.getAbsolutePath(), e);
			}
			// The surefire argLine names the key store; this covers a run without it, as long as
			// nothing has opened a TLS connection yet.
			if (System.getProperty("javax.net.ssl.trustStore") == null) {
				System.setProperty("javax.net.ssl.trustStore", new File(dataDir, StandInServers.KEY_STORE).getAbsolutePath());
				System.setProperty("javax.net.ssl.trustStorePassword", StandInServers.KEY_STORE_PASSWORD);
			}
			System.setProperty(STARTED, "true");
		}
	}

	/** The address the servers give for one of the settings above (after ensureStarted). */
	public static String url(String setting) {
		ensureStarted();
		return System.getProperty(setting);
	}
}
