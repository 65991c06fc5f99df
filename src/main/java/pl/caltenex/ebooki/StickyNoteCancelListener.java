/*
 * When a new sticky note's dialog is cancelled, removes that sticky from its page list, logs the
 * page and redraws, undoing the add made on long press.
 */
package pl.caltenex.ebooki;

import pl.caltenex.ebooki.task.NoteCancelListener;

final class StickyNoteCancelListener implements NoteCancelListener {
    final BookGestureListener parent;

    StickyNoteCancelListener(BookGestureListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onNoteCancelled(StickyButton sticky, int page) {
        this.parent.view.getStickyNotesForPage(page).remove(sticky);
        System.out.println("Sticky note cancelled " + page);
        this.parent.view.invalidate();
    }
}
