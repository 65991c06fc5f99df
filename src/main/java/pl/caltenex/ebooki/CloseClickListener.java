/*
 * Click handler for a SchematMapsActivity that first stops its sound and then finishes the
 * activity.
 */
package pl.caltenex.ebooki;

import android.view.View;

final class CloseClickListener
    implements android.view.View.OnClickListener
{

    public void onClick(View view)
    {
        activity.stopSound();
        activity.finish();
    }

    CloseClickListener(SchematMapsActivity schematmapsactivity)
    {
        activity = schematmapsactivity;
    }

    final SchematMapsActivity activity;
}
