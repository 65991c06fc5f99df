/*
 * Forwards each selected index unchanged to MBookActivity.handleMenuAction, the same target
 * MenuIndexListener uses.
 */
package pl.caltenex.ebooki;

final class ChapterIndexListener implements ItemSelectedListener {
    final MBookActivity activity;

    ChapterIndexListener(MBookActivity activity) {
        this.activity = activity;
    }

    public final void onSelected(int index) {
        this.activity.handleMenuAction(index);
    }
}
