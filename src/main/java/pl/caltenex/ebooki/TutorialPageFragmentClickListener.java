/*
 * Click listener that forwards a tutorial page tap, with the page's position, to the fragment's
 * activity.
 */
package pl.caltenex.ebooki;

import android.support.v4.app.FragmentActivity;
import android.view.View;

final class TutorialPageFragmentClickListener implements View.OnClickListener {
    final TutorialPageFragment fragment;
    final int position;

    TutorialPageFragmentClickListener(TutorialPageFragment tutorialPageFragment, int pos) {
        fragment = tutorialPageFragment;
        position = pos;
    }

    @Override
    public final void onClick(View view) {
        FragmentActivity fragmentActivity = this.fragment.getActivity();
        // The instanceof check skips the call when the fragment is detached, which makes
        // getActivity return null, or when the fragment is hosted by another activity type.
        if (fragmentActivity instanceof TutorialActivity) {
            TutorialActivity tutorialActivity = (TutorialActivity) fragmentActivity;
            tutorialActivity.onPageClicked(this.position);
        }

    }
}
