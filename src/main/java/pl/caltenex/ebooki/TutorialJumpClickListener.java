/*
 * Click listener that moves the owning TutorialActivity's pager straight to the index fixed at
 * construction, whatever page is currently showing.
 */
package pl.caltenex.ebooki;

import android.view.View;

final class TutorialJumpClickListener implements View.OnClickListener {
    final TutorialActivity activity;
    final int index;

    TutorialJumpClickListener(TutorialActivity tutorialActivity, int idx) {
        activity = tutorialActivity;
        index = idx;
    }

    @Override
    public final void onClick(View view) {
        activity.pager.setCurrentItem(index);
    }
}
