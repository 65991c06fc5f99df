/*
 * Receives the reply to FolderTreeListener's request to create the "mbook" folder. On status
 * "create_ok" it asks for the new folder's one-level listing, which FolderListingListener handles.
 * Any other status, an IOException, or an exception thrown while handling ends the sync: the
 * dialog is dismissed and a LogoutListener is passed to the client.
 */
package pl.caltenex.ebooki.boxnet;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;

import pl.caltenex.ebooki.BookUtils;
import pl.caltenex.ebooki.splash.R;

final class CreateFolderListener implements com.box.androidlib.c.a_2 {
	final BoxSync sync;
	final Context context;
	final com.box.androidlib.a_2 client;

	CreateFolderListener(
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
				context.getString(R.string.box_net_cant_create_folder) + " " + e.getMessage(),
						Toast.LENGTH_LONG).show();
		System.out.println("zzzzzz box_net_cant_create_folder");
		sync.progressDialog.dismiss();
		client.a(sync.authToken, new LogoutListener(sync));
	}

	public final void a(
			final com.box.androidlib.a.b_2 folder, final String status) {
		try {
			BookUtils.log("zzzzzzz onComplete A");
			// Only the exact status "create_ok" goes on. A null status throws here and is handled
			// by the catch block below.
			if (!status.equals("create_ok")) {

				Toast.makeText(
								context,
								context.getString(R.string.box_net_error),
								Toast.LENGTH_SHORT)
								.show();
				System.out
						.println("zzzzzz !status.equals(CreateFolderListener.STATUS_CREATE_OK)");
				sync.progressDialog.dismiss();
				client.a(sync.authToken, new LogoutListener(sync));
			} else {
				BookUtils.log("zzzzzzz onComplete B");
				// This is the same "onelevel" request that FolderTreeListener makes for an
				// existing folder, so both paths reach the same listing handler.
				client.a(sync.authToken,
						folder.a(), new String[]{"onelevel"},
						new FolderListingListener(sync, context, client));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(
					context,
					context.getString(R.string.error_title) + ":" + e.getMessage(), Toast.LENGTH_LONG).show();
			System.out.println("zzzzzz  e.getMessage() " + e.getMessage());
			if (sync.progressDialog != null) {
				sync.progressDialog.dismiss();
			}
			client.a(sync.authToken,
					new LogoutListener(sync));
		}
	}
}
