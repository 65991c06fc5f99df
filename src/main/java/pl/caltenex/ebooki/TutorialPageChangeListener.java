/*
 * Page-change listener that passes each selected position to the TutorialActivity and ends the
 * tutorial once the last position is selected.
 */
package pl.caltenex.ebooki;

import android.support.v4.view.ViewPager;

final class TutorialPageChangeListener implements ViewPager.OnPageChangeListener {
    final TutorialActivity activity;

    TutorialPageChangeListener(TutorialActivity tutorialActivity) {
        activity = tutorialActivity;
    }

    @Override
    public final void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public final void onPageSelected(int position) {
        activity.onPageSelected(position);
        // The activity is notified first; with an adapter count of 5, selecting position 4 then
        // calls finishTutorial.
        if (position >= activity.pagerAdapter.getCount() - 1) {
            activity.finishTutorial();
        }
    }

    @Override
    public final void onPageScrollStateChanged(int i) {

    }
}
