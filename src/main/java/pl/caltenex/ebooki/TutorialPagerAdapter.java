/*
 * Builds a TutorialPageFragment for each pager position from the activity's shownPages list,
 * passing the position and, when it is in range, that page's file name.
 */
package pl.caltenex.ebooki;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

final class TutorialPagerAdapter extends FragmentStatePagerAdapter {
    final TutorialActivity activity;

    public TutorialPagerAdapter(TutorialActivity tutorialActivity, FragmentManager fragmentManager) {
        super(fragmentManager);
        activity = tutorialActivity;
    }

    @Override
    public final int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate every fragment after notifyDataSetChanged, so a
        // rebuilt shownPages list shows its new images rather than cached pages.
        return POSITION_NONE;
    }

    @Override
    public final Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("POSITION", position);
        if (position < activity.shownPages.size()) {
            bundle.putString("FILE_NAME", (String) activity.shownPages.get(position));
        }
        TutorialPageFragment tutorialPageFragment = new TutorialPageFragment();
        tutorialPageFragment.setArguments(bundle);
        return tutorialPageFragment;
    }

    @Override
    public final int getCount() {
        int size = activity.shownPages.size();
        // one extra trailing page when there is more than one page
        return size > 1 ? size + 1 : size;
    }
}
