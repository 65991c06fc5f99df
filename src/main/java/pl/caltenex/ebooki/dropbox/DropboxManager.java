/*
 * Builds a Dropbox API object from the app key pair plus any access key and secret saved in the
 * "prefs" shared preferences. Unless the key or secret starts with "CHANGE", it then launches the
 * Dropbox library's AuthActivity with the consumer key pair as extras. After that flow returns,
 * completeAuthentication stores the new tokens under ACCESS_KEY and ACCESS_SECRET and marks the
 * manager linked, which starts a DropboxSyncTask on the root path. clearCredentials removes both
 * keys and unlinks. The linked flag is kept only in memory.
 */
package pl.caltenex.ebooki.dropbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.dropbox.client2.android.AuthActivity;
import com.dropbox.client2.c.k;
import com.dropbox.client2.c.l;
import com.dropbox.client2.c.n;
import com.dropbox.client2.c.p;

import pl.caltenex.ebooki.BookUtils;
import pl.caltenex.ebooki.splash.R;

public final class DropboxManager {
	

	com.dropbox.client2.a_2 api;

	private static final n ACCESS_TYPE = n.DROPBOX;
	private final String ROOT_PATH = "/";

	private boolean linked;


	/**
	 * AuthWebViewClient builds its "db-<key>://" callback prefix from this value, so both sides
	 * rely on the same key.
	 */
	public static String getAppKey() {
	    final String APP_KEY = "DROPBOX_APP_KEY";
	    return APP_KEY;
	}

	/**
	 * Nothing happens unless the static a() check passes; if one of the session calls throws
	 * IllegalStateException, nothing is saved and a toast reports the failed login.
	 */
	public final void completeAuthentication(Context context) {
        com.dropbox.client2.android.a_2 session = (com.dropbox.client2.android.a_2) api.a();
        if (com.dropbox.client2.android.a_2.a()) {
            try {
                session.b();
                p tokens = session.e();
                String key = tokens.a;
                String secret = tokens.b;

                SharedPreferences prefs = context.getSharedPreferences("prefs", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ACCESS_KEY", key);
                editor.putString("ACCESS_SECRET", secret);
                // commit writes synchronously, so the tokens are stored before setLinked starts
                // the sync.
                editor.commit();
                
                setLinked(true, context);
            } catch (IllegalStateException e) {
                showToast(context.getString(R.string.dropbox_unable_to_log_in), context);
                BookUtils.log("SilentUpdateError authenticating"+e);
            }
        }
	}

	protected final void clearCredentials(Context context) {
		com.dropbox.client2.android.a_2 session = (com.dropbox.client2.android.a_2)api.a();
		session.c();
		
		SharedPreferences prefs = context.getSharedPreferences("prefs", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("ACCESS_KEY");
		editor.remove("ACCESS_SECRET");
		editor.commit();

		setLinked(false, context);
	}

	/**
	 * Each call with true starts a new DropboxSyncTask; false only clears the flag.
	 */
	private void setLinked(boolean linked, Context context) {
		this.linked = linked;
		if (linked)
			new DropboxSyncTask(context, api, ROOT_PATH, this).execute();
	}

	public DropboxManager(Context context) { 
		
		// We create a new AuthSession so that we can use the Dropbox API.
	    l appKeys = new l(getAppKey(), "DROPBOX_APP_SECRET");
		
		// Saved credentials count only when both key and secret exist; a lone key or secret is
		// ignored and the session is built without a token.
		String[] stored = null;
		SharedPreferences prefs = context.getSharedPreferences("prefs", 0);
		String key = prefs.getString("ACCESS_KEY", null);
		String secret = prefs.getString("ACCESS_SECRET", null);
		if (key != null && secret != null) {
			stored = new String[2];
			stored[0] = key;
			stored[1] = secret;
		}

		com.dropbox.client2.android.a_2 session;
		if (stored != null) {
		    k accessToken = new k(stored[0], stored[1]);
			session = new com.dropbox.client2.android.a_2(appKeys, ACCESS_TYPE, accessToken);
		} else {
		    session = new com.dropbox.client2.android.a_2(appKeys, ACCESS_TYPE);
		}

		api = new com.dropbox.client2.a_2(session);

		boolean startedAuth = true;

		// If either value begins with "CHANGE", a toast asks for real credentials and no
		// authentication is started.
		if (getAppKey().startsWith("CHANGE") || "DROPBOX_APP_SECRET".startsWith("CHANGE")) {
		    showToast("You must apply for an app key and secret from developers.dropbox.com, and add them to the application before trying it.", context);
		    startedAuth = false;
		}

		if(startedAuth)
		{
			// Drop stored credentials if still linked
			if (linked) {
			    clearCredentials(context);
			}

			// Start the remote authentication
			l keyPair = ((com.dropbox.client2.android.a_2)api.a()).d();

			Intent intent = new Intent(context, AuthActivity.class);
			intent.putExtra("EXTRA_INTERNAL_CONSUMER_KEY", keyPair.a);
			intent.putExtra("EXTRA_INTERNAL_CONSUMER_SECRET", keyPair.b);
			// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
			// otherwise Android refuses the start.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);

		}

	}
	
	  /**
	   * Called from the constructor and completeAuthentication, so both must run on a thread able
	   * to show toasts.
	   */
	  private static void showToast(String msg, Context context) {
		    Toast error = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		    error.show();
		  }

}
