/*
 * Any click on its view opens page selection through the activity's openPageSelection.
 */
package pl.caltenex.ebooki;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
    final MBookActivity activity;

    ReloadClickListener(MBookActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        this.activity.openPageSelection();
    }
}
