package pl.caltenex.ebooki;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test support: closes a file descriptor the JVM's way. Android's IoBridge reaches into
 * FileDescriptor's private field, which Java 17 refuses unless java.io is opened to the tests, so
 * every ParcelFileDescriptor close (a downloaded book written through the documents provider)
 * would fail.
 */
@Implements(className = "libcore.io.IoBridge", isInAndroidSdk = false)
public class ShadowIoBridge {
	@Implementation
	protected static void closeAndSignalBlockedThreads(FileDescriptor fd) throws IOException {
		if (fd != null && fd.valid()) new FileOutputStream(fd).close();
	}
}
