/*
 * Shows help images in a list, using the URL list from the IMAGE_URL_LIST extra and
 * ImagePagerAdapter, on the background colour taken from SplashActivity.
 */
package pl.caltenex.ebooki;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

import pl.caltenex.ebooki.task.view.AppUtils;
import pl.caltenex.ebooki.splash.R;

public class HelpActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		findViewById(R.id.helpParentView).setBackgroundColor(SplashActivity.getBackgroundColor());
		ListView lv = (ListView) findViewById(R.id.listView);
		// Expects the launching intent to carry extras with IMAGE_URL_LIST.
		Bundle b = getIntent().getExtras();
		ArrayList<String> urls = b.getStringArrayList("IMAGE_URL_LIST");
		ImagePagerAdapter adapter = new ImagePagerAdapter(this,urls);
		lv.setAdapter(adapter);
	}
	@Override
	protected void onStart() {
		super.onStart();
		AppUtils.sendScreenName("Help");
	}
}
