/*
 * Posted on the auth activity's handler after a web view load error, it shows a titled
 * connectivity-error alert whose single OK button closes the activity.
 */
package pl.caltenex.ebooki.dropbox;

import android.app.AlertDialog;

import pl.caltenex.ebooki.splash.R;

final class ErrorDialogRunnable implements Runnable
{

    final AuthWebViewClient client;

    ErrorDialogRunnable(AuthWebViewClient client)
    {
        this.client = client;
    }

    @Override
    public final void run()
    {
        // The dialog is built on the activity context, so it belongs to that window and must run
        // on the handler's thread.
        AlertDialog.Builder alert = new AlertDialog.Builder(client.activity);
        alert.setTitle(client.activity.getString(R.string.error_title));
        alert.setMessage(client.activity.getString(R.string.connectivity_error));
        alert.setPositiveButton(client.activity.getString(R.string.ok), new ErrorDialogClickListener(this)).show();
    }
}
