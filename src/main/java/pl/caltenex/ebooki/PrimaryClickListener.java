/*
 * Routes clicks on its view to the activity's focusPageRange, keeping no state of its own.
 */
package pl.caltenex.ebooki;

import android.view.View;

final class PrimaryClickListener implements View.OnClickListener {
    final MBookActivity activity;

    PrimaryClickListener(MBookActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        this.activity.focusPageRange();
    }
}
