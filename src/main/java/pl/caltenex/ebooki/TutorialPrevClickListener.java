/*
 * Click listener that moves the tutorial pager back one page and does nothing when the first page
 * is showing.
 */
package pl.caltenex.ebooki;

import android.view.View;

final class TutorialPrevClickListener implements View.OnClickListener {
    final TutorialActivity activity;

    TutorialPrevClickListener(TutorialActivity tutorialActivity) {
        activity = tutorialActivity;
    }

    @Override
    public final void onClick(View view) {
        final int currentItem = activity.pager.getCurrentItem();
        if (currentItem > 0) {
            activity.pager.setCurrentItem(currentItem - 1);
        }
    }
}
