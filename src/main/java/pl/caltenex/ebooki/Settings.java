package pl.caltenex.ebooki;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import pl.caltenex.ebooki.splash.R;

/**
 * The reader's settings screen: zoom buttons on or off, and the default view for landscape and
 * portrait ("1" one page wide, "2" the spread wide, "3" fit the height), as BookView reads them
 * from the default shared preferences.
 */
public class Settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
