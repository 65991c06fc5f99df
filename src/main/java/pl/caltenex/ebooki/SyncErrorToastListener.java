/*
 * Reports a failed notes synchronization as a long toast with the localized error text, built on
 * the activity's application context.
 */
package pl.caltenex.ebooki;

import android.widget.Toast;

import pl.caltenex.ebooki.api.SyncErrorListener;
import pl.caltenex.ebooki.splash.R;

final class SyncErrorToastListener implements SyncErrorListener {
    final MBookActivity activity;

    SyncErrorToastListener(MBookActivity activity) {
        this.activity = activity;
    }

    public final void onSyncFailed() {
        Toast toast = Toast
                .makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.notes_synchronization_error), Toast.LENGTH_LONG);
        toast.show();
    }
}
