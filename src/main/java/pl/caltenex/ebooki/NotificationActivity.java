/*
 * Closes itself as soon as it is created, so launching it shows no screen of its own.
 */
package pl.caltenex.ebooki;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
	
}
