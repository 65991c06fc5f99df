/*
 * Any click on its view hides the book menu through the activity's hideBookMenu.
 */
package pl.caltenex.ebooki;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    final MBookActivity activity;

    RefreshClickListener(MBookActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View arg0) {
        this.activity.hideBookMenu();
    }
}
