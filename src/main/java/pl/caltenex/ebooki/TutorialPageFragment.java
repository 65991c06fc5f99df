/*
 * Fragment for one tutorial page. It shows the bitmap named by its FILE_NAME argument and reports
 * taps, tagged with its POSITION argument, to the hosting TutorialActivity.
 */
package pl.caltenex.ebooki;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import pl.caltenex.ebooki.splash.R;

public final class TutorialPageFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                                   Bundle bundle) {
        ViewGroup viewGroup2 = (ViewGroup) layoutInflater.inflate(R.layout.tutorial_page_fragment, viewGroup, false);
        // getArguments must be non-null here, so the fragment has to be created with setArguments,
        // as TutorialPagerAdapter does.
        final int i = this.getArguments().getInt("POSITION");
        String string = this.getArguments().getString("FILE_NAME");
        // Without FILE_NAME, as on the adapter's extra trailing page, the inflated layout shows no
        // image and has no click listener.
        if (string != null) {
            ImageView imageView = (ImageView) viewGroup2.findViewById(R.id.imageView);
            imageView.setImageBitmap(TutorialActivity.loadTutorialBitmap(this.getActivity(), string));
            imageView.setOnClickListener(
                    new TutorialPageFragmentClickListener(this, i));
        }
        return viewGroup2;
    }
}
