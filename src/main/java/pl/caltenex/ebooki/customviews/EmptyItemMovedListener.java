/*
 * No-op OnItemMovedListener that DragAndDropController holds until setListener supplies a real
 * one.
 */
package pl.caltenex.ebooki.customviews;

final class EmptyItemMovedListener implements OnItemMovedListener {

    final DragAndDropController controller;

    EmptyItemMovedListener(DragAndDropController controller) {
        this.controller = controller;
    }

    @Override
    public final void onItemMoved(int from, int to) {
    }
}
