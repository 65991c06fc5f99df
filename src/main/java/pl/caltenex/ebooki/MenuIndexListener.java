/*
 * Forwards each selected index unchanged to the activity's handleMenuAction.
 */
package pl.caltenex.ebooki;

final class MenuIndexListener implements ItemSelectedListener {
    final MBookActivity activity;

    MenuIndexListener(MBookActivity activity) {
        this.activity = activity;
    }

    public final void onSelected(int index) {
        this.activity.handleMenuAction(index);
    }
}
