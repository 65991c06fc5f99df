/*
 * Click listener that moves the tutorial pager forward by one page.
 */
package pl.caltenex.ebooki;

import android.view.View;

final class TutorialNextClickListener implements View.OnClickListener {
    final TutorialActivity activity;

    TutorialNextClickListener(TutorialActivity tutorialActivity) {
        activity = tutorialActivity;
    }

    @Override
    public final void onClick(View view) {
        final int currentItem = activity.pager.getCurrentItem();
        // Stops at the last adapter index; with a count of 4, index 3 does not advance.
        if (currentItem < activity.pager.getAdapter().getCount() - 1) {
            activity.pager.setCurrentItem(currentItem + 1);
        }
    }
}
