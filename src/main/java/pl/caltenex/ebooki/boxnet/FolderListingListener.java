/*
 * Chooses the sync direction once the one-level listing of the "mbook" folder arrives. It finds
 * the entry whose b() equals sync.fileName and builds a remote date from it. Comparing that date
 * with sync.localDate sets uploadNeeded or downloadNeeded on BoxSync. An upload encrypts the local
 * file into "tmp" and hands it to UploadListener. A download fills a memory buffer read by
 * DownloadListener. Otherwise the sync ends with a toast. A started transfer is stored in
 * sync.transfer, where the cancel button can reach it.
 */
package pl.caltenex.ebooki.boxnet;

import android.content.Context;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

import pl.caltenex.ebooki.BookUtils;
import pl.caltenex.ebooki.crypto.FileCrypto;
import pl.caltenex.ebooki.splash.R;

final class FolderListingListener implements com.box.androidlib.c.d {
	final BoxSync sync;
	final Context context;
	final com.box.androidlib.a_2 client;

	FolderListingListener(
			final BoxSync sync_,
			final Context context_,
			final com.box.androidlib.a_2 client_) {
		super();
		sync = sync_;
		context = context_;
		client = client_;
	}

	public final void a(
			final IOException e) {
		e.printStackTrace();
		Toast.makeText(
				context,
				context.getString(R.string.box_net_cant_get_folder_tree) + " "
						+ e.getMessage(),
				Toast.LENGTH_LONG)
				.show();
		System.out.println("zzzzzz R.string.box_net_cant_get_folder_tree "
				+ e.getMessage());
		sync.progressDialog.dismiss();
		client.a(sync.authToken, new LogoutListener(sync));

	}

	public final void a(
			final com.box.androidlib.a.b_2 folder, final String status) {
		try {
			BookUtils.log("zzzzzz onComplete A");
			// Any status other than "listing_ok" ends the sync with a generic Box.net error. A
			// null status throws and is handled by the catch block.
			if (status.equals("listing_ok")) {
				BookUtils.log("zzzzzz  onComplete B");

				Iterator iterator;
				iterator = folder.d().iterator();
				com.box.androidlib.a.a_2 mbookFile = null;
				boolean found = false;
				BookUtils.log("zzzzzzz  onComplete C");
				// The loop stops at the first entry whose b() matches sync.fileName exactly. With
				// no match, found stays false and mbookFile stays null.
				while (iterator.hasNext()) {

					BookUtils.log("zzzzzzz onComplete D");
					com.box.androidlib.a.a_2 file = (com.box.androidlib.a.a_2) iterator
							.next();
					BookUtils.log("zzzzzzzzzzz onComplete DB "
							+ file.b());
					if (sync.fileName.compareTo(file.b()) == 0) {
						found = true;
						BookUtils.log("zzzzzzzzzzz onComplete E found:"
								+ file.b());
						mbookFile = file;

						break;
					}
				}

				Date remoteDate;
				BookUtils.log("zzzzzzzzz onComplete F" + sync.localFile);

				// without a local file there is no local state to compare
				if (sync.localFile == null) {
					sync.localDate = null;
				}

				BookUtils.log("zzzzzzzzzzzz  onComplete G " + sync.localDate);
				BookUtils.log("zzzzzzzz  onComplete H " + mbookFile);
				if (found) {
					BookUtils.log("zzzzzzzz  onComplete H name "
							+ mbookFile.b());
					BookUtils.log("zzzzzzzz  onComplete H created "
							+ mbookFile.c() + "   "
							+ new Date(mbookFile.c()));
					BookUtils.log("zzzzzzzz  onComplete H updated "
							+ mbookFile.d() + "   "
							+ new Date(mbookFile.d()));
					BookUtils.log("zzzzzzzz  onComplete H perms "
							+ mbookFile.f());
					BookUtils.log("zzzzzzzz  onComplete H getDAOUpdated "
							+ mbookFile.h());
					BookUtils.log("zzzzzzzz  onComplete H toStringdebug "
							+ mbookFile.i());

				}

				if (found) {
					// The entry's d() is multiplied by 1000 before it becomes a Date, so a d() of
					// 2 gives 2000 milliseconds after the epoch.
					remoteDate = new Date(1000 * mbookFile.d());
				} else {
					remoteDate = null;
				}

				BookUtils.log("zzzzz onComplete I Remote Date " + remoteDate);
				if (remoteDate != null) {
					BookUtils.log("zzzzz onComplete I Remote Date "
							+ remoteDate.toString());
				}
				BookUtils.log("zzzzz onComplete J");

				// If both dates exist, the older side is replaced: an older remote means upload
				// and an older local means download, and equal dates do neither. If only the local
				// date exists, the file is uploaded; if only the remote date exists, it is
				// downloaded. If neither exists, no transfer starts. This call sets at most one
				// flag.
				if (remoteDate != null && sync.localDate != null) {
					if (remoteDate.before(sync.localDate)) {
						System.out
								.println("zzzzz Remote Date before local - doUpload");
						sync.uploadNeeded = true;
					} else if (sync.localDate.before(remoteDate)) {
						System.out
								.println("zzzzz Local Date before remote - doDownload");
						sync.downloadNeeded = true;
					}
				} else if (remoteDate == null && sync.localDate != null) {
					System.out
							.println("zzzzz  Local Date exists, remote is null - doUpload");
					sync.uploadNeeded = true;
				} else if (remoteDate != null && sync.localDate == null) {
					System.out
							.println("zzzzz Local Date null, remote exists - doDownload");
					sync.downloadNeeded = true;
				}

				if (sync.uploadNeeded) {

					final File tmp = new File(context.getFilesDir(), "tmp");

					if (tmp.exists()) {
						final boolean del = tmp.delete();
						System.out.println("zzzzz tmp.exists() del " + del);
					}

					// uploadNeeded means localDate is non-null, and localDate was cleared above
					// whenever localFile is null, so localFile is non-null here.
					FileCrypto.encryptFile(context, sync.localFile
							.getAbsolutePath(), tmp.getAbsolutePath());

					// The encrypted tmp length becomes the divisor that UploadListener uses for
					// progress.
					sync.fileLength = tmp.length();
					System.out.println("zzzzz fileLength_ " + sync.fileLength);
					// The tmp file is sent under the bare sync.fileName. The returned transfer is
					// kept so that the cancel button can call a() on it.
					sync.transfer = client.a(
							sync.authToken, "upload", tmp, sync.fileName,
							folder.a(), new UploadListener(this));
				} else {
					if (sync.downloadNeeded) {
						final ByteArrayOutputStream buffer;
						buffer = new ByteArrayOutputStream();
						// downloadNeeded means remoteDate is non-null, which happens only when
						// found is true, so mbookFile is set here. Its e() becomes the divisor for
						// DownloadListener's progress.
						sync.fileLength = mbookFile.e();
						System.out.println("zzzzz fileLength_: "
								+ sync.fileLength);
						sync.transfer = client.a(sync.authToken,
								mbookFile.a(), buffer, Long.valueOf(0),
								new DownloadListener(this, buffer));
					} else {
						// Reached when the dates are equal or neither side has a state, so the
						// sync ends without a transfer.
						Toast.makeText(
								context,
								context.getString(R.string.no_need_to_synchronize),
								Toast.LENGTH_LONG).show();
						System.out.println("zzzzz no_need_to_synchronize ");
						if (sync.progressDialog != null) {
							sync.progressDialog.dismiss();
						}
						client.a(sync.authToken,
								new LogoutListener(sync));
					}
				}
			} else {
				Toast
						.makeText(
								context,
								context.getString(R.string.box_net_error),
								Toast.LENGTH_SHORT)
						.show();
				System.out
						.println("zzzzzz !status.equals(GetAccountTreeListener.STATUS_LISTING_OK) s");
				sync.progressDialog.dismiss();
				client.a(sync.authToken, new LogoutListener(sync));
			}
		} catch (Exception e) {
			// Exceptions thrown before a transfer is stored, such as from encryptFile, end the
			// sync here.
			e.printStackTrace();
			Toast.makeText(
					context,
					context.getString(R.string.error_title) + ":" + e.getMessage(),
					Toast.LENGTH_LONG).show();
			System.out.println("zzzzz error_title " + e.getMessage());
			if (sync.progressDialog != null) {
				sync.progressDialog.dismiss();
			}
			client.a(sync.authToken,
					new LogoutListener(sync));
		}
	}
}
