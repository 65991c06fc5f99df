/*
 * When focus is cleared, takes focus off the activity's page range input and then has the activity
 * refresh its page label.
 */
package pl.caltenex.ebooki;

final class MenuFocusClearListener implements FocusClearListener {
    final MBookActivity activity;

    MenuFocusClearListener(MBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusCleared() {
        activity.pageRangeInput.clearFocus();
        activity.refreshPageLabel();
    }
}
