/*
 * Receives the downloaded state file into the in-memory buffer. On completion it writes the bytes
 * to a "tmp" file in the app's files directory, decrypts that file into the task state file path
 * and lets TaskLayout split it. Progress sets the dialog to a percentage of sync.fileLength.
 * Success, an I/O error, or any exception while saving each dismisses the dialog and passes a
 * LogoutListener to the client.
 */
package pl.caltenex.ebooki.boxnet;

import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.crypto.FileCrypto;
import pl.caltenex.ebooki.task.node.TaskLayout;

final class DownloadListener implements com.box.androidlib.c.b_2 {
	final FolderListingListener listener;
	final ByteArrayOutputStream buffer;

	DownloadListener(
			final FolderListingListener listener_,
			final ByteArrayOutputStream buffer_) {
		this.listener = listener_;
		this.buffer = buffer_;
	}

	public final void a(
			final IOException e) {
		e.printStackTrace();
		Toast.makeText(
				listener.context,
				listener.context.getString(R.string.io_error)
						+ e.getMessage(), Toast.LENGTH_LONG)
				.show();
		System.out.println("zzzzz io_error: " + e.getMessage());
		if (listener.sync.progressDialog != null) {
			listener.sync.progressDialog.dismiss();
		}
		listener.client.a(listener.sync.authToken,
				new LogoutListener(listener.sync));
	}

	public final void a(
			final long total) {
		final int progress;
		// This is a rounded percentage. With fileLength 2000 and total 1500, 100*1500/2000 + 0.5 =
		// 75.5, which the cast truncates to 75.
		progress = (int) (100 * ((double) total) / listener.sync.fileLength + 0.5);
		listener.sync.progressDialog.setProgress(progress);
	}

	public final void a() {
		try {
			final byte[] bytes = buffer.toByteArray();
			System.out.println("zzzzz onComplete: " + bytes.length);

			final File tmp = new File(listener.context.getFilesDir(), "tmp");

			// Any earlier tmp file is deleted first; the result of the delete is only printed.
			if (tmp.exists()) {
				final boolean del = tmp.delete();
				System.out.println("zzzzz tmp.exists(): " + del);
			}

			final FileOutputStream fos = new FileOutputStream(tmp);
			// The finally block closes the stream even if write throws, and that exception then
			// reaches the outer catch.
			try {
				fos.write(bytes);
			} finally {
				fos.close();
			}

			System.out.println("zzzzz decipher: ");

			// Decryption writes to the same path that splitStateFile reads next, so these two
			// calls must keep this order.
			FileCrypto.decryptFile(listener.context,
					tmp.getAbsolutePath(), TaskLayout
							.getTaskStateFilePath(listener.context));
			System.out.println("zzzzz split: ");
			TaskLayout.splitStateFile(listener.context, TaskLayout
					.getTaskStateFilePath(listener.context));
			System.out.println("zzzzz file_downloaded");

			Toast.makeText(
					listener.context,
					listener.context
							.getString(R.string.file_downloaded),
					Toast.LENGTH_LONG).show();
			if (listener.sync.progressDialog != null) {
				listener.sync.progressDialog.dismiss();
			}
			listener.client.a(listener.sync.authToken,
					new LogoutListener(listener.sync));

		} catch (Exception e) {
			// Failures from writing, decrypting or splitting all end the sync the same way the I/O
			// error handler does.
			e.printStackTrace();
			Toast.makeText(
					listener.context,
					listener.context
							.getString(R.string.cannot_save_local_copy_of_state_file)
							+ " " + e.getMessage(), Toast.LENGTH_LONG).show();
			System.out
					.println("zzzzz cannot_save_local_copy_of_state_file " + e.getMessage());

			if (listener.sync.progressDialog != null) {
				listener.sync.progressDialog.dismiss();
			}
			listener.client.a(listener.sync.authToken,
					new LogoutListener(listener.sync));
		}
	}
}
