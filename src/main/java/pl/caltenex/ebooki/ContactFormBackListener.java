/*
 * Sends a click to the contact form activity's back-press handling, so this view acts like the
 * system back key.
 */
package pl.caltenex.ebooki;

import android.view.View;

final class ContactFormBackListener implements View.OnClickListener {
    final ContactFormActivity activity;

    ContactFormBackListener(final ContactFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.onBackPressed();
    }
}
