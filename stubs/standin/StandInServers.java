/*
 * Stand-in for every server the app talks to, on 127.0.0.1, working from the data folder
 * (stubs/data: users.json, books.json, books/<files>/, standin.jks):
 *  - one HTTP port: the book service (/api/maccess/, /api/mbook, /api/download/, /api/thumbnail/),
 *    the auth service (/sso/api), the state service (/state/), the registration page
 *    (/register/mobile) and the contact form (/get_in_touch/mobile);
 *  - one websocket port: the notes service;
 *  - one HTTPS port (key store standin.jks, CN=127.0.0.1): the older shelf's remote_books.bin.
 * settings() gives the app's setting names (read as system properties by
 * SplashActivity.getSetting) with their addresses.
 *
 * Start: java -cp <classes and class path> standin.StandInServers [dataDir [httpPort notesPort httpsPort]]
 * (defaults stubs/data 8780 8781 8782; port 0 picks a free one). It prints the settings and runs
 * until killed.
 */
package standin;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServers {
	/** Password of the committed key store stubs/data/standin.jks. */
	public static final String KEY_STORE_PASSWORD = "standin";
	public static final String KEY_STORE = "standin.jks";

	private final StandInData data;
	private HttpServer http;
	private HttpsServer https;
	private NotesServer notes;
	private ExecutorService pool;
	private final Map<String, String> settings = new LinkedHashMap<>();

	private StandInServers(File dataDir) throws Exception {
		data = new StandInData(dataDir);
	}

	/**
	 * Loads the data folder, packs the books and starts the three servers on 127.0.0.1. Their
	 * threads are daemon threads, so they never keep a JVM alive by themselves.
	 */
	public static StandInServers start(File dataDir, int httpPort, int notesPort, int httpsPort) throws Exception {
		StandInServers s = new StandInServers(dataDir);
		// Threads take their daemon flag from the thread that creates them.
		inDaemonThread(() -> {
			s.startAll(dataDir, httpPort, notesPort, httpsPort);
			return null;
		});
		return s;
	}

	private void startAll(File dataDir, int httpPort, int notesPort, int httpsPort) throws Exception {
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		});
		String host = "127.0.0.1";

		http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
		String httpBase = "http://" + host + ":" + http.getAddress().getPort();
		http.createContext("/api/", new BookService(data, httpBase));
		http.createContext("/sso/", new AuthService(data));
		http.createContext("/state/", new StateService(data));
		http.createContext("/register/", new WebPages.Registration(data));
		http.createContext("/get_in_touch/", new WebPages.ContactForm(data));
		http.setExecutor(pool);
		http.start();

		notes = new NotesServer(data, notesPort);
		notes.start();
		notes.awaitStart();

		https = HttpsServer.create(new InetSocketAddress(host, httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(dataDir, KEY_STORE))));
		String httpsBase = "https://" + host + ":" + https.getAddress().getPort();
		LegacyShelf shelf = new LegacyShelf(data, httpsBase);
		HttpContext shelfContext = https.createContext(LegacyShelf.PREFIX, shelf);
		shelfContext.setAuthenticator(shelf.authenticator());
		https.setExecutor(pool);
		https.start();

		settings.put("bookserviceurl", httpBase);
		settings.put("authserviceurl", httpBase + "/sso/api");
		settings.put("stateserviceurl", httpBase + "/state/");
		settings.put("notesserviceurl", "http://" + host + ":" + notes.getPort());
		settings.put("registrationurl", httpBase + "/register/mobile");
		settings.put("contactformurl", httpBase + "/get_in_touch/mobile");
		settings.put("remotebooksurl", httpsBase + LegacyShelf.PREFIX + "remote_books.bin");
	}

	private static SSLContext sslContext(File keyStore) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, KEY_STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEY_STORE_PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
		ctx.init(kmf.getKeyManagers(), null, null);
		// The JDK's TLS classes set themselves up once, on the first engine, from the first provider
		// that knows EC. Robolectric puts Conscrypt first in each test sandbox, and Conscrypt refuses
		// the JDK's binary curves, which would break the server for good; so the first engine is made
		// now, with Conscrypt set aside for that moment.
		Provider conscrypt = Security.getProvider("Conscrypt");
		int at = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
		if (conscrypt != null) Security.removeProvider("Conscrypt");
		try {
			ctx.createSSLEngine();
		} finally {
			if (conscrypt != null) Security.insertProviderAt(conscrypt, at);
		}
		return ctx;
	}

	private static void inDaemonThread(Callable<Void> work) throws Exception {
		Exception[] failure = new Exception[1];
		Thread t = new Thread(() -> {
			try {
				work.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		}, "standin-start");
		t.setDaemon(true);
		t.start();
		t.join();
		if (failure[0] != null) throw failure[0];
	}

	/** The app's setting names with this run's addresses, in a fixed order. */
	public Map<String, String> settings() {
		return new LinkedHashMap<>(settings);
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
		try {
			notes.stop(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		File dataDir = new File(args.length > 0 ? args[0] : "stubs/data");
		int httpPort = args.length > 3 ? Integer.parseInt(args[1]) : 8780;
		int notesPort = args.length > 3 ? Integer.parseInt(args[2]) : 8781;
		int httpsPort = args.length > 3 ? Integer.parseInt(args[3]) : 8782;
		StandInServers s = start(dataDir, httpPort, notesPort, httpsPort);
		StringBuilder props = new StringBuilder();
		for (Map.Entry<String, String> e : s.settings().entrySet()) {
			System.out.println(e.getKey() + "=" + e.getValue());
			props.append(" -D").append(e.getKey()).append('=').append(e.getValue());
		}
		props.append(" -Djavax.net.ssl.trustStore=").append(new File(dataDir, KEY_STORE).getAbsolutePath())
				.append(" -Djavax.net.ssl.trustStorePassword=").append(KEY_STORE_PASSWORD);
		System.out.println("properties:" + props);
		System.out.flush();
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		new CountDownLatch(1).await();
	}
}
