/*
 * Starts a sync run: the constructor reads the stored auth token, regenerates the local state
 * file, shows a progress dialog and sends the first request, whose reply goes to
 * FolderTreeListener. The fields hold the state shared by the chain of listeners that follows. The
 * listeners read the token, the file name and the local file, set the upload or download flag and
 * store the running transfer. Their final handlers dismiss the dialog and pass a new
 * LogoutListener to the client.
 */
package pl.caltenex.ebooki.boxnet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.io.File;
import java.util.Date;

import pl.caltenex.ebooki.SplashActivity;
import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.node.TaskLayout;

// Synchronizes the local task state file with its copy in the Box.net "mbook" folder.
public final class BoxSync {

	boolean uploadNeeded = false;
	boolean downloadNeeded = false;
	String authToken;
	Date localDate;
	/**
	 * This is the divisor for the progress percentages. FolderListingListener overwrites it before
	 * it starts either transfer.
	 */
	long fileLength = 10000000;
	/**
	 * Holds what the client returns when FolderListingListener starts a transfer. It is null until
	 * then, so a cancel before that point calls nothing.
	 */
	com.box.androidlib.e.d transfer = null;
	ProgressDialog progressDialog = null;
	/**
	 * Holds the full state file path at first and is then cut to the part after the last '/'.
	 * Remote entries are matched against this bare name, and uploads are sent under it.
	 */
	String fileName;
	/**
	 * This is null when the state file is missing or empty, and FolderListingListener then treats
	 * the local state as absent.
	 */
	File localFile;

	public BoxSync(final Context context) {

		super();

		SharedPreferences appSettings;
		appSettings = context.getSharedPreferences("prefs", 0);
		authToken = appSettings.getString("AUTH_TOKEN", null);
		System.out.println("zzzzz authToken"
				+ (authToken == null ? "null" : "***"));

		// Without a stored token only a toast is shown, so no dialog or request is started.
		if (authToken == null) {
			Toast.makeText(context, context.getString(R.string.not_logged_in),
					Toast.LENGTH_SHORT).show();
		} else {

			try {
				final String packageId = SplashActivity.getConfig("packageId");
				SplashActivity.getConfig("packageVersion");
				SplashActivity.getConfig("formatVersion");

				System.out.println("zzzzz generate");
				// The returned date is what FolderListingListener compares with the remote copy.
				// An exception here is only printed, which leaves localDate null, and the sync
				// still goes on.
				localDate = TaskLayout.generateStateFile(context, packageId);

				System.out.println("zzzzz generated " + localDate);

				if (localDate != null) {
					System.out.println("zzzzz generated "
							+ localDate.getTime() + "   "
							+ localDate.toString());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			fileName = TaskLayout.getTaskStateFilePath(context);
			System.out.println("zzzzz this.fileName " + fileName);

			localFile = new File(TaskLayout.getTaskStateFilePath(context));

			System.out.println("zzzzz localFile " + localFile);

			if (!localFile.exists() || localFile.length() <= 0) {
				localFile = null;
			} else {
				System.out
						.println("zzzzz localFile.exists() && localFile.length() > 0 "
								+ localFile);
			}

			// For a path such as a/b/state, index is 3 and fileName becomes "state". A path with
			// no '/' is kept whole.
			int index = fileName.lastIndexOf("/");
			if (index >= 0) {
				this.fileName = fileName.substring(index + 1);
			}

			System.out.println("zzzzz int index " + index + "  " + fileName);

			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(context
					.getString(R.string.synchronization));
			progressDialog.setButton(context.getString(R.string.cancel),
					new CancelClickListener(this, context));
			progressDialog.show();

			final com.box.androidlib.a_2 client;
			// The FolderTreeListener carries this same client, so every later step reuses it.
			client = com.box.androidlib.a_2.a("YOUR_BOX_API_KEY");
			client.a(authToken, 0, new String[]{"onelevel"},
					new FolderTreeListener(this, context, client));
		}
	}
}
