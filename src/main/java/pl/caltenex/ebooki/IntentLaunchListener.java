/*
 * Starts the stored intent for any chosen entry except cancel, first putting the chosen index and
 * the results vector into NativeInteractionActivity's static fields.
 */
package pl.caltenex.ebooki;

import android.content.Intent;

import java.util.Vector;

import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.NativeInteractionActivity;

final class IntentLaunchListener implements ItemSelectedListener {
    final MBookActivity activity;
    final Vector results;
    final Intent intent;

    IntentLaunchListener(MBookActivity activity, Vector results, Intent intent) {
        this.activity = activity;
        this.results = results;
        this.intent = intent;
    }

    public final void onSelected(int index) {
        switch(index) {
        case R.id.menuItemCancel:
            break;
        default:
            // The statics are set before startActivity so they are in place when the launched
            // activity starts.
            NativeInteractionActivity.currentTaskIndex = index;
            NativeInteractionActivity.tasks = this.results;
            activity.startActivity(intent);
        }
    }
}
