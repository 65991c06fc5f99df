/*
 * Click listener that restarts the tutorial with a refilled page list and rebuilds the indicators.
 */
package pl.caltenex.ebooki;

import android.view.View;

final class TutorialResetClickListener implements View.OnClickListener {
    final TutorialActivity activity;

    TutorialResetClickListener(TutorialActivity tutorialActivity) {
        activity = tutorialActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.shownPages.clear();
        // The loop starts at index 1, so the first name is left out; with names a, b, c the shown
        // pages become b, c.
        for (int i = 1; i < activity.pageNames.size(); ++i) {
            activity.shownPages.add(activity.pageNames.get(i));
        }
        // The adapter is notified before the move to page 0, so the pager already sees the new
        // count.
        activity.pagerAdapter.notifyDataSetChanged();
        activity.pager.setCurrentItem(0);
        activity.buildIndicators();
    }
}
