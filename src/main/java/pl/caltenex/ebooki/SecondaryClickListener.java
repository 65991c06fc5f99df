/*
 * Delegates clicks on its view to the activity's handleSecondaryClick, keeping no state of its
 * own.
 */
package pl.caltenex.ebooki;

import android.view.View;

final class SecondaryClickListener implements View.OnClickListener {
    final MBookActivity activity;

    SecondaryClickListener(MBookActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        this.activity.handleSecondaryClick();
    }
}
