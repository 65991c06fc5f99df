/*
 * Downloads a URL on its own thread, continuing from a given byte offset with an HTTP Range
 * request and appending to the existing output when the server answers 206. A static record of the
 * last connection type, shared by all instances, refuses to resume over a different kind of
 * network. The body is read in 512 KiB chunks, MD5-hashed and reported through DownloadCallbacks.
 * When resuming, the digest covers only the bytes received in this run.
 */
package pl.caltenex.ebooki.download;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;

import pl.caltenex.ebooki.BookUtils;
import pl.caltenex.ebooki.NetworkTypes;
import pl.caltenex.ebooki.splash.R;

public final class ResumableDownloader implements Runnable {
	private volatile boolean running;
	private volatile boolean cancelled;
	/**
	 * Static so it outlives each instance: a fresh download with offset 0 resets it to 0, and each
	 * passed connectivity check stores the current type.
	 */
	private static long lastConnectionType;
	private Thread thread;
	private Context context;

	private long offset;
	private long totalLength;
	private String url;
	private DownloadCallbacks listener;

	public ResumableDownloader(Context context, String url, DownloadCallbacks listener, long alreadyDownloaded, long totalLength) {
		this.context = context;
		this.url = url;
		this.listener = listener;
		offset = alreadyDownloaded;
		this.totalLength = totalLength;
		BookUtils.log("TotalLength:" + this.totalLength);
		if (offset == 0) {
			lastConnectionType = 0;
			BookUtils.log("c setting oldConnectionType to:" + lastConnectionType);
		}

		thread = new Thread(this);
		thread.start();
	}

	@Override
	public final void run() {
		OutputStream out = null;
		InputStream in = null;
		this.running = true;
		long totalsize = 0;

		// A caller-supplied total wins over the response's Content-Length, which for a 206 reply
		// counts only the remaining bytes.
		if (this.totalLength > 0) {
			totalsize = this.totalLength;
			BookUtils.log("Got totalsize value - setting:" + totalsize);
		}

		try {
			long connectionType = NetworkTypes.getNetworkInfoCode(context);

			BookUtils.log("connectionType:" + connectionType + "   oldConnectionType:" + lastConnectionType);
			// A resumed download must continue over the same kind of connection
			if (connectionType == 0) {
				throw new IOException(context.getString(R.string.connectivity_error));
			} else if (offset > 0 && connectionType != lastConnectionType) {
				throw new IOException(context.getString(R.string.connectivity_switched_error));
			}

			// Reached only with a nonzero type on a fresh start or a matching resume, so after a
			// switch the old type stays recorded and resuming keeps failing until that type
			// returns.
			lastConnectionType = connectionType;
			BookUtils.log("setting oldConnectionType to:" + lastConnectionType);

			System.setProperty("http.keepAlive", "false");
			URL downloadurl = new URL(url);
			BookUtils.log("URL:" + downloadurl.toString());
			HttpURLConnection httpcon = (HttpURLConnection) downloadurl.openConnection();
			HttpURLConnection.setFollowRedirects(false);
			httpcon.setRequestMethod("GET");
			httpcon.setDoOutput(false);
			httpcon.setDoInput(true);

			// Resume from the already downloaded offset
			if (offset > 0) {
				httpcon.addRequestProperty("Range", "bytes=" + offset + "-");
			}

			httpcon.connect();
			MessageDigest md = MessageDigest.getInstance("MD5");

			int serverresponsecode = httpcon.getResponseCode();
			switch (serverresponsecode) {
				// Follow a single redirect manually
				case HttpURLConnection.HTTP_MOVED_PERM:
				case HttpURLConnection.HTTP_SEE_OTHER:
				case HttpURLConnection.HTTP_MOVED_TEMP:
				case 307:
					String newurl = httpcon.getHeaderField("Location");
					httpcon.disconnect();
					httpcon = (HttpURLConnection) new URL(downloadurl, newurl).openConnection();
					httpcon.setRequestMethod("GET");
					httpcon.setDoOutput(false);
					httpcon.setDoInput(true);
					if (offset > 0) {
						httpcon.addRequestProperty("Range", "bytes=" + offset + "-");
					}
					httpcon.connect();
					if (offset > 0 && httpcon.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// Range ignored: the full body follows, so start the file again.
						offset = 0;
					}
					break;
				case HttpURLConnection.HTTP_OK:
					// Range ignored: the full body follows, so start the file again.
					offset = 0;
					break;
				// The server honoured the Range, so offset is kept and the output is opened for
				// appending.
				case HttpURLConnection.HTTP_PARTIAL:
					break;
				case 404:
					throw new Exception("The element you are trying to download doesn't exist!");
				default:
					throw new Exception("Invalid server response: HTTP" + httpcon.getResponseCode());
			}

			// offset is 0 here for a fresh download or after a 200 reply, so the file is written
			// again from the start.
			out = listener.openOutputStream(offset > 0);
			in = new DigestInputStream(httpcon.getInputStream(), md);
			if (totalsize == 0) {
				totalsize = httpcon.getContentLength();
			}

			BookUtils.log("TOTAL SIZE: " + totalsize);
			int len1 = 0;
			// Progress counts from the resume offset, e.g. offset 1000 and a first read of 500
			// bytes report 1500 of totalsize.
			int total = (int) offset;
			byte[] buffer = new byte[1024 * 512];

			while ((len1 = in.read(buffer)) >= 0) {
				BookUtils.log("red packet: " + len1);
				out.write(buffer, 0, len1);
				total += len1;
				listener.onProgress(total, totalsize);
				if (!running) {
					// InterruptedException marks a user abort, so it is reported as non-temporary
					// and without a stack trace.
					throw new InterruptedException(context.getString(R.string.download_abort_message));
				}
			}

			BookUtils.log("Download finished?: " + total);
			byte[] digest = md.digest();
			BigInteger bigInt = new BigInteger(1, digest);
			String sum = String.format("%0" + (digest.length << 1) + "X", bigInt);
			listener.onComplete(sum);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if (!cancelled) {
				listener.onError("Malformed url! " + e.getMessage(), false, 0);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (!cancelled) {
				// IOExceptions, including both connectivity checks, are reported as temporary
				// along with totalsize so the caller can resume later; the other branches pass
				// false and 0.
				listener.onError(e.getMessage(), true, totalsize);
			}

		} catch (InterruptedException e) {
			if (!cancelled) {
				listener.onError(e.getMessage(), false, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!cancelled) {
				listener.onError("Exception! " + e.getMessage(), false, 0);
			}
		} finally {
			try {
				out.close();
			} catch (Exception e) {
			}
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * onCancel runs at once on the caller's thread; cancelled is set first so the error caused by
	 * the abort is not reported, and the download thread stops once its current read returns.
	 */
	public final void cancel() {
		cancelled = true;
		listener.onCancel();

		try {
			if (thread != null) {
				running = false;
				thread.interrupt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
