/*
 * Click listener that ends the tutorial by calling finishTutorial on the TutorialActivity passed
 * at construction.
 */
package pl.caltenex.ebooki;

import android.view.View;

final class TutorialFinishClickListener implements View.OnClickListener {
    final TutorialActivity activity;

    TutorialFinishClickListener(TutorialActivity tutorialActivity) {
        activity = tutorialActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.finishTutorial();
    }
}
