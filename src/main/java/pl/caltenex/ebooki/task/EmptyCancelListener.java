/*
 * Default cancel listener that only prints a message, so the dialog has a listener before
 * setCancelListener supplies one.
 */
package pl.caltenex.ebooki.task;

import pl.caltenex.ebooki.StickyButton;

final class EmptyCancelListener implements NoteCancelListener {

    final StickyNoteDialog dialog;

    EmptyCancelListener(StickyNoteDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onNoteCancelled(StickyButton note, int idx) {
        System.out.println("onNoteCancelled empty listener");
    }
}
