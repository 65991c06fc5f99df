/*
 * Follows the encrypted upload that FolderListingListener starts. Progress sets the dialog to a
 * rounded percentage of sync.fileLength, which holds the tmp file's length. Completion shows an
 * uploaded toast, while an I/O, malformed URL or file-not-found error shows its own message. Each
 * of these four outcomes dismisses the dialog if present and passes a new LogoutListener to the
 * client.
 */
package pl.caltenex.ebooki.boxnet;

import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import pl.caltenex.ebooki.splash.R;

final class UploadListener implements com.box.androidlib.c.c {
	final FolderListingListener listener;

	UploadListener(
			final FolderListingListener listener_) {
		super();
		listener = listener_;
	}

	public final void a(
			final IOException ex) {
		ex.printStackTrace();
		Toast.makeText(
				listener.context,
				listener.context.getString(R.string.io_error)
						+ ex.getMessage(), Toast.LENGTH_LONG)
				.show();
		System.out.println("zzzzz io_error " + ex.getMessage());

		if (listener.sync.progressDialog != null) {
			listener.sync.progressDialog.dismiss();
		}
		listener.client.a(listener.sync.authToken,
				new LogoutListener(listener.sync));
	}

	public final void a(
			final long total) {
		final int progress;
		// With fileLength 400 and total 99: 100*99/400 + 0.5 = 25.25, which is truncated to 25.
		progress = (int) (100 * ((double) total) / listener.sync.fileLength + 0.5);
		listener.sync.progressDialog.setProgress(progress);
	}

	public final void a(
			final MalformedURLException ex) {
		ex.printStackTrace();
		Toast.makeText(listener.context,
				"Malformed URL!:" + ex.getMessage(), Toast.LENGTH_LONG)
				.show();
		System.out.println("zzzzz Malformed URL!: " + ex.getMessage());

		if (listener.sync.progressDialog != null) {
			listener.sync.progressDialog.dismiss();
		}
		listener.client.a(listener.sync.authToken,
				new LogoutListener(listener.sync));
	}

	public final void a(
			final FileNotFoundException ex) {
		ex.printStackTrace();
		Toast.makeText(
				listener.context,
				listener.context.getString(R.string.file_not_found_error)
						+ ex.getMessage(),
				Toast.LENGTH_LONG)
				.show();
		System.out
				.println("zzzzzfile_not_found_error: " + ex.getMessage());

		if (listener.sync.progressDialog != null) {
			listener.sync.progressDialog.dismiss();
		}
		listener.client.a(listener.sync.authToken,
				new LogoutListener(listener.sync));
	}

	public final void a(
			final String response) {
		// The response text is only printed, and the upload is reported as successful whatever it
		// contains.
		System.out.println("zzzzz onComplete: " + response);
		Toast.makeText(listener.context,
				listener.context.getString(R.string.file_uploaded),
				Toast.LENGTH_LONG).show();

		if (listener.sync.progressDialog != null) {
			listener.sync.progressDialog.dismiss();
		}
		listener.client.a(listener.sync.authToken,
				new LogoutListener(listener.sync));

	}
}
