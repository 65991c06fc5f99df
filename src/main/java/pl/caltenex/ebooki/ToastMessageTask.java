/*
 * Shows a message as a long toast with the view's context when run, so the toast can be scheduled
 * as a Runnable.
 */
package pl.caltenex.ebooki;

import android.widget.Toast;

final class ToastMessageTask implements Runnable {
    final BookView view;
    final String message;

    ToastMessageTask(BookView view, String message) {
        this.view = view;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(this.view.context, this.message, Toast.LENGTH_LONG).show();
    }
}
