/*
 * Handles the reply to BoxSync's first request and searches the listed folder's e() entries for
 * one whose b() is exactly "mbook". If one is found, it requests that folder's one-level listing
 * for FolderListingListener. If not, it asks the client to create "mbook", which
 * CreateFolderListener handles. A status other than "listing_ok", an IOException, or any exception
 * while handling ends the sync: the dialog is dismissed and a LogoutListener is passed on.
 */
package pl.caltenex.ebooki.boxnet;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.util.Iterator;

import pl.caltenex.ebooki.BookUtils;
import pl.caltenex.ebooki.splash.R;

final class FolderTreeListener implements com.box.androidlib.c.d {
	final BoxSync sync;
	final Context context;
	final com.box.androidlib.a_2 client;

	FolderTreeListener(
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
		System.out.println("zzzzz box_net_cant_get_folder_tree ");
		Toast.makeText(
				context,
				context.getString(R.string.box_net_cant_get_folder_tree) + " "
						+ e.getMessage(), Toast.LENGTH_LONG).show();
		sync.progressDialog.dismiss();
		client.a(sync.authToken, new LogoutListener(sync));
	}

	public final void a(
			final com.box.androidlib.a.b_2 folder, final String status) {
		try {
			BookUtils.log("zzzzz onComplete A");
			if (status.equals("listing_ok")) {
				BookUtils.log("zzzzz onComplete B");
				com.box.androidlib.a.b_2 mbookFolder = null;
				Iterator iterator = folder.e().iterator();

				BookUtils.log("zzzzzz onComplete C");
				boolean found = false;
				// The loop stops at the first match. compareTo is case-sensitive, so an entry
				// named "MBook" does not match, and creating "mbook" is requested instead.
				while (iterator.hasNext()) {
					BookUtils.log("zzzzzz onComplete D");
					com.box.androidlib.a.b_2 iterateFolder = (com.box.androidlib.a.b_2) iterator
							.next();
					BookUtils.log("zzzzzzz onComplete DB "
							+ iterateFolder.b());
					if ("mbook".compareTo(iterateFolder.b()) == 0) {
						found = true;
						BookUtils.log("zzzzzz onComplete E found:"
								+ iterateFolder.b());
						mbookFolder = iterateFolder;

						break;
					}
				}
				// Whether the folder existed or had to be created, the flow reaches
				// FolderListingListener with the same "onelevel" option.
				if (found) {
					client.a(sync.authToken,
							mbookFolder.a(), new String[]{"onelevel"},
							new FolderListingListener(sync, context,
									client));
				} else {
					client.a(sync.authToken, "mbook",
							new CreateFolderListener(sync, context, client));
				}

			} else {
				Toast
						.makeText(
								context,
								context.getString(R.string.box_net_error),
								Toast.LENGTH_SHORT)
						.show();
				System.out
						.println("zzzzzz !status.equals(GetAccountTreeListener.STATUS_LISTING_OK)");
				sync.progressDialog.dismiss();
				client.a(sync.authToken, new LogoutListener(sync));
			}
		} catch (Exception ex) {
			// A null status or a failing cast of an entry to b_2 lands here.
			ex.printStackTrace();
			Toast.makeText(
					context,
					context.getString(R.string.error_title) + ":" + ex.getMessage(), Toast.LENGTH_LONG).show();
			if (sync.progressDialog != null) {
				sync.progressDialog.dismiss();
			}
			client.a(sync.authToken,
					new LogoutListener(sync));
		}
	}
}
